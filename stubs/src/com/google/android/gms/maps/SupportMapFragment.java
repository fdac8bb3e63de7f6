// Stand-in for Google Maps (needs Google Play services, absent under Robolectric): SupportMapFragment shows its markers as a plain list.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment holding a {@link GoogleMap}. The map is made with the fragment's view; each
 * {@link #getMapAsync} callback gets it then, posted to the main thread. The view lists the
 * markers (title, then snippet); tapping a row clicks that marker's info window.
 */
public class SupportMapFragment extends Fragment {

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final List<OnMapReadyCallback> waiting = new ArrayList<>();
  private GoogleMap map;
  private LinearLayout markerRows;

  public static SupportMapFragment newInstance() {
    return new SupportMapFragment();
  }

  public void getMapAsync(OnMapReadyCallback callback) {
    if (map != null) {
      deliver(callback);
    } else {
      waiting.add(callback);
    }
  }

  private void deliver(OnMapReadyCallback callback) {
    final GoogleMap ready = map;
    mainHandler.post(() -> callback.onMapReady(ready));
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // A scrolling list of marker rows stands in for the tiles, camera and gestures that the Maps
    // fragment draws.
    markerRows = new LinearLayout(inflater.getContext());
    markerRows.setOrientation(LinearLayout.VERTICAL);
    ScrollView view = new ScrollView(inflater.getContext());
    view.addView(markerRows);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    map = new GoogleMap(this::showMarkers);
    for (OnMapReadyCallback callback : waiting) {
      deliver(callback);
    }
    waiting.clear();
  }

  @Override
  public void onDestroyView() {
    map = null;
    markerRows = null;
    super.onDestroyView();
  }

  private void showMarkers(final GoogleMap shown) {
    if (shown != map) {
      return;
    }
    markerRows.removeAllViews();
    for (final Marker marker : shown.getMarkers()) {
      TextView row = new TextView(markerRows.getContext());
      row.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
      row.setPadding(16, 16, 16, 16);
      row.setOnClickListener(v -> shown.clickInfoWindow(marker));
      markerRows.addView(row);
    }
  }
}
