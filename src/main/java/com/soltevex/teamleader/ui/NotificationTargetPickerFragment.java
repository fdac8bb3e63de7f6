/*
 * A dialog that lets the user pick one notification target from tabs. onAttach finds the host,
 * onCreate splits the host's targets into a contact tab and a discipline tab and adds an everyone
 * tab when the host allows it, and onCreateView wires the pager to the tabs. A pick is reported to
 * the host and closes the dialog, and the host is dropped on detach.
 */
package com.soltevex.teamleader.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.model.NotificationTargets;

import java.util.ArrayList;
import java.util.List;

public class NotificationTargetPickerFragment extends DialogFragment {

    /**
     * Null when neither the activity nor the parent fragment implements TargetPickerHost. In that
     * case the contact and discipline tabs are empty and the everyone tab is left out.
     */
    private TargetPickerHost host;
    private TargetPagerAdapter pagerAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is checked first, so if both the activity and the parent fragment implement
        // the interface, the activity is used.
        if (getActivity() instanceof TargetPickerHost) {
            host = (TargetPickerHost) getActivity();
        } else if (getParentFragment() instanceof TargetPickerHost) {
            host = (TargetPickerHost) getParentFragment();
        } else {
            return;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs after onAttach, so the host's targets can be split by kind here.
        List<NotificationTargets.Entry> users = new ArrayList<>();
        List<NotificationTargets.Entry> disciplines = new ArrayList<>();
        List<NotificationTargets.Entry> everyone = new ArrayList<>();

        // Entries with any name other than "user" or "discipline" are dropped here.
        if (host != null) {
            List<NotificationTargets.Entry> allTargets = host.getAllTargets();
            for (NotificationTargets.Entry entry : allTargets) {
                if ("user".equals(entry.name)) {
                    users.add(entry);
                } else if ("discipline".equals(entry.name)) {
                    disciplines.add(entry);
                }
            }
        }

        // A made-up entry named "all" whose value is the localized label; it carries no data or
        // id.
        NotificationTargets.Entry entry = new NotificationTargets.Entry();
        entry.name = "all";
        entry.value = getString(R.string.send_notification_target_everyone);
        everyone.add(entry);

        List<TargetPagerAdapter.TargetGroup> pageData = new ArrayList<>();
        pageData.add(new TargetPagerAdapter.TargetGroup(getString(R.string.send_notification_target_type_contact), users));
        pageData.add(new TargetPagerAdapter.TargetGroup(getString(R.string.send_notification_target_type_discipline), disciplines));

        // Tab order is contacts, then disciplines, then everyone when the host's canNotifyAll
        // returns true.
        if (host != null && host.canNotifyAll()) {
            pageData.add(new TargetPagerAdapter.TargetGroup(getString(R.string.send_notification_target_type_all), everyone));
        }

        pagerAdapter = new TargetPagerAdapter(pageData, new TargetPagerAdapter.TargetPageListener() {
            @Override
            public void onTargetPicked(NotificationTargets.Entry entry) {
                // The dialog is dismissed even when the host has already been detached.
                if (host != null) {
                    host.onTargetPicked(entry);
                }

                dismiss();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // pagerAdapter was built in onCreate, which runs before onCreateView.
        View v = inflater.inflate(R.layout.fragment_notification_target_picker, container, false);

        ViewPager pager = v.findViewById(R.id.notification_target_picker_pager);
        pager.setAdapter(pagerAdapter);

        TabLayout tabs = v.findViewById(R.id.notification_target_picker_tabs);
        tabs.setupWithViewPager(pager);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        host = null;
    }

    /**
     * Builds each page as a fresh ListView for one group. The view itself is the page key, which
     * is why isViewFromObject compares by identity and destroyItem removes that same view.
     */
    private static class TargetPagerAdapter extends PagerAdapter {

        private List<TargetGroup> groups;
        private TargetPageListener listener;

        TargetPagerAdapter(List<TargetGroup> groups, TargetPageListener listener) {
            this.groups = groups;
            this.listener = listener;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // These titles become the tab labels through setupWithViewPager.
            return groups.get(position).title;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ListView listView = new ListView(container.getContext());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The picked entry is read from the list's adapter at the clicked position.
                    listener.onTargetPicked((NotificationTargets.Entry) adapterView.getAdapter().getItem(i));
                }
            });

            // No matcher is given; the list is only filled through addAll.
            TargetPickerAdapter childAdapter = new TargetPickerAdapter(container.getContext(), null);
            childAdapter.addAll(groups.get(position).items);

            listView.setAdapter(childAdapter);

            container.addView(listView);
            return listView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        static class TargetGroup {
            String title;
            List<NotificationTargets.Entry> items;

            TargetGroup(String title, List<NotificationTargets.Entry> items) {
                this.title = title;
                this.items = items;
            }
        }

        interface TargetPageListener {
            void onTargetPicked(NotificationTargets.Entry entry);
        }
    }

    /**
     * Implemented by the activity or parent fragment that opens the picker.
     */
    interface TargetPickerHost {
        boolean canNotifyAll();

        List<NotificationTargets.Entry> getAllTargets();

        void onTargetPicked(NotificationTargets.Entry entry);
    }
}
