/*
 * Shows one location. newInstance stores its id in the arguments, onCreate reads it back,
 * onCreateView binds the text views and buttons, onViewCreated embeds a map fragment for the same
 * id, and onActivityCreated builds the presenter and asks it to refresh. The presenter then fills
 * the screen through the view setters, and setDetails feeds the share action in the options menu.
 * The host activity has to be a MainActivity, since the presenter's facade is read through that
 * cast.
 */
package com.soltevex.teamleader.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.helper.ColorUtils;
import com.soltevex.teamleader.helper.IntentLauncher;

public class LocationDetailFragment extends Fragment implements LocationDetailPresenter.LocationDetailView {

    private TextView categoryView;
    private LocationDetailPresenter presenter;
    private TextView addressView;
    private TextView nameView;
    private TextView notesView;
    private long locationId;
    private ShareActionProvider shareProvider;

    public static LocationDetailFragment newInstance(long locationId) {
        LocationDetailFragment fragment = new LocationDetailFragment();
        Bundle args = new Bundle();
        args.putLong("location_id", locationId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns quietly when the fragment is no longer attached. The array order matters: item 0
     * opens Google Maps directions and item 1 the generic maps view, matching the cases in the
     * click handler.
     */
    private void showMapsDialog() {
        if (getContext() == null) {
        	return;
		}

        String[] options = new String[] {
                getString(R.string.location_detail_google_maps),
                getString(R.string.location_detail_other_maps),
        };

        new AlertDialog.Builder(getContext(), R.style.AppTheme_AlertDialog)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                presenter.openGoogleMapsDirections();
                                break;
                            case 1:
                                presenter.showInMaps();
                                break;
                        }
                    }
                }).show();
    }

    @Override
    public void setDetails(String content) {
        if (shareProvider != null) {
            // The details go out as a plain-text ACTION_SEND intent.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, content);
            shareIntent.setType("text/plain");
            shareProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public void setAddress(String address) {
        addressView.setText(address);
    }

    @Override
    public void setName(String name) {
        nameView.setText(name);
    }

    @Override
    public void setNote(String note) {
        notesView.setText(note);
    }

    @Override
    public void setCategory(String label, int categoryColor) {
        categoryView.setText(label);
        categoryView.setBackgroundColor(categoryColor);
        // The text color is derived from the background color by ColorUtils.getContrastColor, so
        // it changes with each category color.
        categoryView.setTextColor(ColorUtils.getContrastColor(categoryColor));
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        setHasOptionsMenu(true);

        if (getActivity() != null) {
           ((MainActivity) getActivity()).setToolbarTitle("");
        }

        // Created here rather than in onCreate because it needs the activity's facade and a
        // context; the click listeners set in onCreateView reach it only when tapped.
        presenter = new LocationDetailPresenter(locationId, this,
                ((MainActivity) getActivity()).getAppFacade(),
                new IntentLauncher(getContext()));

        presenter.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, locationId keeps its default 0.
        if (getArguments() != null) {
            locationId = getArguments().getLong("location_id");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.location_detail, menu);

        MenuItem shareButton = menu.findItem(R.id.action_share);
        // The share provider comes from the inflated menu item, so content passed to setDetails
        // before this has run is not kept.
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareButton);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_location_detail, container, false);

        // The name view is marked as an accessibility heading while it is bound.
        ViewCompat.setAccessibilityHeading((nameView = layout.findViewById(R.id.location_detail_name)), true);
        categoryView = layout.findViewById(R.id.location_detail_category);
        addressView = layout.findViewById(R.id.location_detail_address);
        notesView = layout.findViewById(R.id.location_detail_notes);

        layout.findViewById(R.id.location_detail_btn_events).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openEvents();
            }
        });

        layout.findViewById(R.id.location_detail_btn_generic_maps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapsDialog();
            }
        });

        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View internalView, Bundle savedInstanceState) {
        super.onViewCreated(internalView, savedInstanceState);

        // The map goes through the child fragment manager so it lives and dies with this fragment,
        // and replace keeps a single map in the container when the view is recreated.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.location_detail_map_container, LocationMapFragment.newInstance(locationId))
                .commit();
    }
}
