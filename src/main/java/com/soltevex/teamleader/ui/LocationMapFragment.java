/*
 * Shows a list of locations as colored pins on a Google map inside a child map fragment, and
 * reports info-window taps back to a presenter. Two inputs arrive on their own schedule: the map
 * from getMapAsync and the location list from the presenter. reloadMap redraws only once both are
 * present, so either may come first. Each redraw clears the map and the marker-to-location table,
 * adds a pin for each location with coordinates, then fits the camera to the pins. Search and
 * category filters from the parent screen go straight to the presenter, which answers through
 * onLocationsLoaded.
 */
package com.soltevex.teamleader.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.helper.Dimens;
import com.soltevex.teamleader.model.Location;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationMapFragment extends Fragment implements
		OnMapReadyCallback,
		LocationListPresenter.LocationListView,
		LocationsFragment.SearchFilterable {

	private LocationListPresenter presenter;
	/**
	 * Maps each pin on the map to the location it was drawn for; it is created in onMapReady, so
	 * it is null until the map is ready.
	 */
	private Map<Marker, Location> markers;
	private List<Location> locations;
	private GoogleMap map;
	private PermissionRequester permissionRequester;
	/**
	 * Read from the "location_id" argument in onCreate and handed to the presenter; it stays 0
	 * when no arguments were set.
	 */
	private long locationId;

	/**
	 * Builds the smallest bounds that hold every pin; it is only called when at least one pin
	 * exists.
	 */
	private LatLngBounds boundsOfMarkers() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (Marker marker : markers.keySet()) {
			builder.include(marker.getPosition());
		}

		return builder.build();
	}

	private void addMarker(Location location) {
		// Locations without coordinates are not shown on the map
		if (location.latitude != 0 && location.longitude != 0) {
			LatLng position = new LatLng(location.latitude, location.longitude);
			// The pin hue comes from the location's color, and the info window shows its name and
			// address; the returned marker becomes the key for click lookups.
			markers.put(map.addMarker(new MarkerOptions()
					.icon(BitmapDescriptorFactory.defaultMarker(hueOf(location.getColorValue())))
					.position(position)
					.title(location.name)
					.snippet(location.address)), location);
		}
	}

	private void addMarkers() {
		for (Location location : locations) {
			addMarker(location);
		}
	}

	/**
	 * Walks the key set to its final element. With a single pin that element is the only pin,
	 * which is the one case fitCamera uses it for.
	 */
	private Marker lastMarker() {
		Set<Marker> allMarkers = markers.keySet();
		Marker lastMarker = null;

		Iterator<Marker> iterator = allMarkers.iterator();

		while (iterator.hasNext()) {
			lastMarker = iterator.next();
		}
		return lastMarker;
	}

	private boolean hasMarkers() {
		return !markers.isEmpty();
	}

	private boolean hasSingleMarker() {
		return markers.keySet().size() == 1;
	}

	/**
	 * Keeps only the hue of an ARGB color, in degrees from 0 up to below 360, which is what the
	 * default marker icon takes; for example, opaque blue 0xFF0000FF gives 240 and opaque red
	 * gives 0.
	 */
	private float hueOf(int val) {
		float[] hsv = new float[3];
		Color.colorToHSV(val, hsv);
		return hsv[0];
	}

	private void onMarkerClick(Marker marker) {
		presenter.onLocationClick(markers.get(marker));
	}

	/**
	 * Any exception from the map while moving the camera is logged and the camera stays where it
	 * was, so a failed update does not end the redraw with an error.
	 */
	private void moveCamera(CameraUpdate update) {
		try {
			map.moveCamera(update);
		} catch (Exception ex) {
			Log.e("TeamLeader", "Error moving map camera", ex);
		}
	}

	/**
	 * With one pin, the camera centers on it at zoom 16. With several, it frames their bounds with
	 * 64 dp of padding converted to pixels, which needs a context. With no pins or no context, the
	 * camera is left as it is.
	 */
	private void fitCamera() {
		CameraUpdate update;
		if (hasSingleMarker()) {
			update = CameraUpdateFactory.newLatLngZoom(lastMarker().getPosition(), 16f);
		} else if (hasMarkers() && getContext() != null) {
			update = CameraUpdateFactory.newLatLngBounds(boundsOfMarkers(),
					Dimens.dpToPx(getContext(), 64f));
		} else {
			return;
		}
		moveCamera(update);
	}

	public static LocationMapFragment newInstance(long locationId) {
		LocationMapFragment fragment = new LocationMapFragment();
		Bundle args = new Bundle();
		args.putLong("location_id", locationId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Runs only as the permission callback, and onMapReady sets the map before it makes the
	 * request that leads here.
	 */
	@SuppressLint("MissingPermission")
	private void enableLocation() {
		map.setMyLocationEnabled(true);
	}

	private void clearMarkers() {
		map.clear();
		markers.clear();
	}

	/**
	 * A missing list leaves the current markers and camera unchanged; an empty one clears them.
	 */
	private void reloadMap() {
		if (map != null && locations != null) {
			clearMarkers();
			addMarkers();
			fitCamera();
		}
	}

	@Override
	public void filterByText(String searchText) {
		presenter.setSearchText(searchText);
	}

	@Override
	public void filterByCategory(String category) {
		presenter.filterByCategory(category);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// A map delivered after the fragment has detached is ignored, so no pins or listeners are
		// set up on it.
		if (getContext() != null) {
			map = googleMap;
			// The request comes after the map is assigned because the grant callback turns on the
			// my-location layer of this map.
			permissionRequester.ensurePermission();
			googleMap.setOnInfoWindowClickListener(marker -> {
				onMarkerClick(marker);
			});
			// The table is created before reloadMap, so every path that touches it runs only once
			// the map exists.
			markers = new HashMap<>();
			reloadMap();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null) {
			// Created only when the fragment is attached to an activity, which must be a
			// MainActivity; onDestroyView stops this same presenter.
			presenter = new LocationListPresenter(locationId, this, ((MainActivity) getActivity()).getAppFacade());
			presenter.start();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			locationId = getArguments().getLong("location_id");
		}
		// The callback enables the my-location layer once fine location access is granted.
		permissionRequester = new PermissionRequester(this, Manifest.permission.ACCESS_FINE_LOCATION, () -> enableLocation());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_location_map, container, false);
	}

	@Override
	public void onDestroyView() {
		presenter.stop();
		super.onDestroyView();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Permission results are forwarded so the requester can match its own request and call
		// back.
		permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A fresh map fragment replaces whatever is in the container, and onMapReady is called
		// when its map can be used.
		SupportMapFragment fragment = SupportMapFragment.newInstance();

		getChildFragmentManager().beginTransaction().replace(
				R.id.location_map_container,
				fragment).commit();

		fragment.getMapAsync(this);
	}

	@Override
	public void onLocationsLoaded(List<Location> locations) {
		// The list is kept so that a map arriving later can draw it; if the map is already there,
		// the pins are redrawn at once.
		this.locations = locations;
		reloadMap();
	}

}
