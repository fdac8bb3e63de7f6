/*
 * Shows the notification list and acts as the NotificationsPresenter's view, routing row taps and
 * the compose menu item to it. The adapter is created in onCreate, bound to the ListView in
 * onCreateView, and refilled whenever the presenter calls showNotifications. The presenter is
 * built and registered in onActivityCreated and unregistered in onDestroyView. Rows show the
 * author, a relative send time and the message, with unread rows tinted.
 */
package com.soltevex.teamleader.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.model.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationListFragment extends Fragment implements
        NotificationsPresenter.NotificationsView, AdapterView.OnItemClickListener {

    /**
     * Created in onCreate, so it outlives view recreation and is bound again to each new ListView.
     */
    private NotificationAdapter adapter;
    private NotificationsPresenter presenter;
    /**
     * Set in onCreateOptionsMenu and read in onPrepareOptionsMenu, which the framework calls after
     * the menu is created.
     */
    private MenuItem composeItem;

    @Override
    public void showNotifications(List<Notification> items) {
        adapter.setItems(items);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // The cast requires the host activity to be a MainActivity.
        MainActivity activity = (MainActivity) getActivity();

        activity.setToolbarTitle(getString(R.string.notification_list_title));
        // Cancels the app's posted notifications on each creation of this fragment.
        activity.cancelNotifications();

        presenter = new NotificationsPresenter(this,
                ((MainActivity) getActivity()).getAppFacade());
        presenter.register();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new NotificationAdapter(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notification_list, menu);

        composeItem = menu.findItem(R.id.action_compose_notification);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        ListView list = view.findViewById(R.id.notification_list_list);

        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        presenter.unregister();

        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes straight into the adapter's list.
        presenter.handleNotification((Notification) adapter.getItem(position));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_compose_notification == item.getItemId()) {
            presenter.openSendNotification();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Re-evaluated every time the menu is prepared, so the compose item follows the
        // presenter's current answer.
        composeItem.setVisible(presenter.canSendNotifications());
    }

    public static class NotificationAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Notification> items;
        private int unreadColor;

        NotificationAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            items = new ArrayList<>();
            // The unread tint is looked up once per adapter.
            unreadColor = context.getResources().getColor(R.color.brandLightBlue);
        }

        public void setItems(@NonNull List<Notification> items) {
            // Keeps the caller's list itself rather than a copy, then redraws the rows.
            this.items = items;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Ids are plain positions, so they change whenever the list changes.
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup container) {
            final NotificationViewHolder viewHolder;

            // A new row gets its view holder attached as a tag; a recycled row reuses it and skips
            // the findViewById lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.item_notification, container, false);

                viewHolder = new NotificationViewHolder();

                viewHolder.authorView = view.findViewById(
                        R.id.item_notification_author);
                viewHolder.dateView = view.findViewById(
                        R.id.item_notification_date);
                viewHolder.messageView = view.findViewById(
                        R.id.item_notification_message);

                view.setTag(viewHolder);
            } else {
                viewHolder = (NotificationViewHolder) view.getTag();
            }

            Notification notification = items.get(index);

            // A null or empty author falls back to the default author string.
            if (TextUtils.isEmpty(notification.authorName)) {
                viewHolder.authorView.setText(R.string.notification_item_default_author);
            } else {
                viewHolder.authorView.setText(notification.authorName);
            }

            // Uses minute resolution, so a message sent 5 minutes ago reads like "5 minutes ago".
            viewHolder.dateView.setText(
                    DateUtils.getRelativeTimeSpanString(notification.timeSent.getTime(),
                            System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString());

            viewHolder.messageView.setText(notification.message);

            // The background is set in both cases so a recycled row never keeps the previous row's
            // tint; only the exact status "read" gives white.
            view.setBackgroundColor(
                    "read".equals(notification.status) ? Color.WHITE : unreadColor);

            return view;
        }

        public static class NotificationViewHolder {
            TextView authorView;
            TextView dateView;
            TextView messageView;
        }
    }
}
