/*
 * Shows the home screen: a full-width header with the logo above a two-column grid of buttons, an
 * admin-mode section with a switch, and a notification action that shows an unread count. onCreate
 * makes the button adapter and the permission requester, onCreateView builds the grid and finds
 * the views, onViewCreated creates and starts a HomePresenter, and onActivityCreated turns on the
 * options menu, which reads the presenter. The presenter drives the screen through the HomeView
 * methods, and clicks, the switch and dialog buttons go back to it. On the first view only, the
 * grid animates in, and buttons that arrive meanwhile wait in pendingButtons until shortly after
 * it ends.
 */
package com.soltevex.teamleader.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.helper.ImageUtils;
import com.soltevex.teamleader.widget.BaseItemAdapter;
import com.soltevex.teamleader.widget.BaseViewHolder;
import com.soltevex.teamleader.widget.CompositeAdapter;
import com.soltevex.teamleader.widget.SingleLayoutAdapter;

import java.util.List;
import java.util.Locale;

public class HomeFragment extends Fragment implements HomePresenter.HomeView {

    private HomeAdapter adapter;

    private HomePresenter presenter;

    /**
     * Kept so that a header bound after showLogo can still load the logo.
     */
    private String logoUrl;

    private ImageView headerLogo;

    private Button notificationButton;

    private View adminModeLayout;
    private SwitchCompat adminModeSwitch;
    private TextView adminModeLabel;

    /**
     * This field and the two below hold the last values from showSessionState, so updateAdminViews
     * can apply them again to views created later.
     */
    private boolean adminSectionVisible;
    private boolean adminToggleVisible;
    private boolean adminMode;

    /**
     * True from onCreate until the first onCreateView, so the layout animation runs only for the
     * first view made by this fragment instance.
     */
    private boolean firstLoad;
    /**
     * Set by the animation listener; while true, showHomeButtons holds buttons back instead of
     * showing them.
     */
    private boolean animating;

    /**
     * Only the latest list is kept; a second call during the animation replaces the first.
     */
    private List<HomePresenter.HomeButton> pendingButtons;

    private PermissionRequester locationPermission;

    /**
     * Scales the icon to a square of the theme's action bar height in pixels, for example 56dp at
     * density 3 gives 168 by 168. Without an activity or the attribute, the bounds are left
     * unchanged.
     */
    private Drawable getActionBarIcon(int resId) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), resId, null);
        TypedValue typedValue = new TypedValue();
        if (getActivity() != null && getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            int actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());

            if (drawable != null) {
                drawable.setBounds(0, 0, actionBarSize, actionBarSize);
            }
        }
        return drawable;
    }

    /**
     * The null checks let this run before onCreateView has found the views; onCreateView calls it
     * again at its end to apply any state stored before then.
     */
    private void updateAdminViews() {
        if (adminModeLayout != null) {
            adminModeLayout.setVisibility(adminSectionVisible ? View.VISIBLE : View.GONE);
        }
        if (adminModeLabel != null && getContext() != null) {
            adminModeLabel.setText(adminMode ? R.string.home_admin_mode_enabled : R.string.home_admin_mode_disabled);
            adminModeLabel.setTextColor(ContextCompat.getColor(getContext(), adminMode ? R.color.brandPrimaryDark : R.color.brandRed));
        }
        if (adminModeSwitch != null) {
            adminModeSwitch.setVisibility(adminToggleVisible ? View.VISIBLE : View.GONE);
            // setChecked calls onAdminModeChanged when the state actually changes, so syncing the
            // switch also passes the mode to presenter.setAdminMode.
            adminModeSwitch.setChecked(adminMode);
            adminModeSwitch.setContentDescription(getString(adminMode ? R.string.home_disable_admin_mode : R.string.home_enable_admin_mode));
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.home_recycler);

        // Two columns; the span lookup below gives position 0 both columns and every other
        // position one.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the header spans both columns
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The header adapter comes before the button adapter, which is why position 0 in the span
        // lookup is the header.
        recyclerView.setAdapter(new CompositeAdapter(new SingleLayoutAdapter(R.layout.header_home) {

            @Override
            protected void bindView(View view) {
                // headerLogo only exists once the header is bound. showLogo may have run
                // earlier with no view to load into, so the logo is loaded again here.
                headerLogo = view.findViewById(R.id.header_home_logo);
                loadLogo();
            }

        }, adapter));

        // The animation listener tracks whether the grid is still animating, so button updates
        // don't swap items in mid-animation.
        if (firstLoad) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.grid_layout_animation_from_bottom);

            Animation animation = controller.getAnimation();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    // Buttons held back during the animation are applied 500 ms after it ends.
                    new Handler().postDelayed(() -> applyPendingButtons(), 500);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            recyclerView.setLayoutAnimation(controller);

            firstLoad = false;
        }

        // Inflated without a parent because it becomes the action view of the notification menu
        // item. A custom action view takes the clicks itself, so it gets its own listener calling
        // the same presenter method as onOptionsItemSelected.
        notificationButton = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.action_notification, null, false);
        notificationButton.setOnClickListener(this::onNotificationClick);

        adminModeLayout = view.findViewById(R.id.home_admin_mode_layout);
        adminModeLabel = view.findViewById(R.id.home_admin_mode_label);
        adminModeSwitch = view.findViewById(R.id.home_admin_mode_switch);
        adminModeSwitch.setOnCheckedChangeListener(this::onAdminModeChanged);

        // Applies session state that may have reached the fragment before these views existed.
        updateAdminViews();

        return view;
    }

    private void onNotificationClick(View v) {
        presenter.openNotifications();
    }

    private void onAdminModeChanged(CompoundButton buttonView, boolean isChecked) {
        presenter.setAdminMode(isChecked);
    }

    private void onDispatchConfirmed(DialogInterface dialog, int which) {
        presenter.openDispatch();
    }

    private void onLocationPermissionConfirmed(DialogInterface dialog, int which) {
        locationPermission.ensurePermission();
    }

    /**
     * Skipped once the fragment has no context. A count of 3 shows "3" with the unread icon; 0 or
     * a negative count shows no text and the plain icon. Locale.US keeps the digits as ASCII.
     */
    private void updateNotificationBadge(int notificationCount) {
        if (getContext() != null) {
            int resId;
            if (notificationCount > 0) {
                notificationButton.setText(String.format(Locale.US, "%d", notificationCount));
                resId = R.drawable.ic_notifications_unread;
            } else {
                notificationButton.setText("");
                resId = R.drawable.ic_notifications;
            }

            Drawable icon = getActionBarIcon(resId);
            notificationButton.setCompoundDrawables(null, null, icon, null);
            notificationButton.setContentDescription(getString(R.string.action_notifications));
        }
    }

    /**
     * Clearing pendingButtons stops a later animation end from applying the same list again.
     */
    private void applyPendingButtons() {
        if (this.pendingButtons != null) {
            adapter.setItems(this.pendingButtons);
            pendingButtons = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            // onViewCreated has already created presenter at this point, so onCreateOptionsMenu
            // can read presenter.getNotificationCount.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter lives as long as the fragment, not its view, so a recreated view reuses the
        // same adapter and items.
        this.adapter = new HomeAdapter();
        firstLoad = true;

        locationPermission = new PermissionRequester(this, Manifest.permission.ACCESS_FINE_LOCATION, null);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).setToolbarTitle("");
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);

        MenuItem item = menu.findItem(R.id.action_notifications);
        item.setActionView(notificationButton);

        // presenter must exist here; this relies on onViewCreated having run, as noted in
        // onActivityCreated.
        updateNotificationBadge(presenter.getNotificationCount());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_notifications == item.getItemId()) {
            presenter.openNotifications();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // A new presenter is made for each new view; onDestroyView unregisters the one that
            // belonged to the old view.
            presenter = new HomePresenter(this, ((MainActivity) getActivity()).getAppFacade());
            presenter.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        presenter.unregister();
    }

    @Override
    public void showTitle(String title) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setToolbarTitle(title);
            // The header may not be bound yet; in that case only the toolbar title changes.
            if (headerLogo != null) {
                headerLogo.setContentDescription(title);
            }
        }
    }

    @Override
    public void showLogo(String logoUrl) {
        this.logoUrl = logoUrl;
        loadLogo();
    }

    /**
     * Falls back to the bundled logo when the URL is null or empty, and does nothing while the
     * header is unbound.
     */
    private void loadLogo() {
        if (headerLogo != null && !TextUtils.isEmpty(logoUrl)) {
            ImageUtils.loadImage(logoUrl, headerLogo);
        } else {
            if (headerLogo != null) {
                headerLogo.setImageResource(R.drawable.logo);
            }
        }
    }

    @Override
    public void showSessionState(boolean adminVisible, boolean toggleVisible, boolean adminMode) {
        this.adminSectionVisible = adminVisible;
        this.adminToggleVisible = toggleVisible;
        this.adminMode = adminMode;

        updateAdminViews();
    }

    @Override
    public void showNotificationCount(int notificationCount) {
        updateNotificationBadge(notificationCount);
    }

    @Override
    public boolean hasLocationPermission() {
        return locationPermission.hasPermission();
    }

    /**
     * Continue calls presenter.openDispatch; cancel only closes the dialog.
     */
    @Override
    public void showDispatchNotConnectedDialog() {
        if (getContext() != null) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.home_dialog_dispatch_not_connected_title)
                    .setMessage(R.string.home_dialog_dispatch_not_connected_msg)
                    .setPositiveButton(R.string.home_dialog_dispatch_not_connected_btn_continue, this::onDispatchConfirmed)
                    .setNegativeButton(R.string.home_dialog_dispatch_not_connected_btn_cancel, null)
                    .show();
        }
    }

    @Override
    public void showLocationPermissionDialog() {
        if (getContext() != null) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.home_dialog_dispatch_location_permission_title)
                    .setMessage(R.string.home_dialog_dispatch_location_permission_msg)
                    .setPositiveButton(R.string.home_dialog_dispatch_location_permission_btn_continue, this::onLocationPermissionConfirmed)
                    .setNegativeButton(R.string.home_dialog_dispatch_location_permission_btn_cancel, null)
                    .show();
        }

    }

    @Override
    public void showHomeButtons(List<HomePresenter.HomeButton> buttons) {
        // While the first-view animation runs, the list waits in pendingButtons; otherwise it goes
        // straight to the adapter.
        if (animating) {
            pendingButtons = buttons;
        } else {
            adapter.setItems(buttons);
        }
    }

    /**
     * Binds each HomeButton to a grid cell with its label, top icon and click action.
     */
    private static class HomeAdapter extends BaseItemAdapter<HomePresenter.HomeButton, HomeAdapter.HomeButtonViewHolder> {

        @Override
        public HomeButtonViewHolder createViewHolder(ViewGroup parent, int viewType, LayoutInflater inflater) {
            return new HomeButtonViewHolder(inflater.inflate(R.layout.item_home_button, parent, false));
        }

        static class HomeButtonViewHolder extends BaseViewHolder<HomePresenter.HomeButton> {

            Button button;

            HomeButtonViewHolder(View itemView) {
                super(itemView);

                button = itemView.findViewById(R.id.item_home_btn);
            }

            @Override
            public void onBind(HomePresenter.HomeButton homeButton, int position, BaseItemAdapter<HomePresenter.HomeButton, ?> adapter) {
                button.setText(homeButton.labelRes);
                button.setCompoundDrawablesWithIntrinsicBounds(0, homeButton.iconRes, 0, 0);

                // The click listener reads the button from the tag at click time, so a recycled
                // view runs the action of the item bound to it last.
                button.setTag(homeButton);
                button.setOnClickListener(v -> {
                    HomePresenter.HomeButton button = (HomePresenter.HomeButton) v.getTag();
                    button.action.run();
                });
            }

        }

    }

}
