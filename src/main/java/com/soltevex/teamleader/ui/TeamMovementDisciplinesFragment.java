/*
 * Shows each discipline's movement status for one date in a list grouped by status, with a header
 * button that asks the presenter to send that day's report. The date travels as milliseconds in
 * the fragment arguments, so instances must come from newInstance. The presenter is created in
 * onActivityCreated once the list exists. It then pushes rows through showMovements and reports
 * progress and outcome through the dialog and toast methods, while row taps go back to it through
 * openMovement.
 */
package com.soltevex.teamleader.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.model.DisciplineStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TeamMovementDisciplinesFragment extends Fragment implements
		MovementSyncPresenter.MovementView,
		AdapterView.OnItemClickListener {

	/**
	 * Rows are grouped by their status field, a status code from 1 to 4. Grouping labels assume
	 * the list arrives sorted by that code.
	 */
	public static class DisciplineAdapter extends BaseAdapter {

		/**
		 * Caches the two text views of a row so that recycled rows skip the view lookups.
		 */
		public static class ViewHolder {

			TextView nameView;
			TextView statusView;

		}

		private LayoutInflater inflater;
		private int updatedColor;
		private int noResponseColor;
		/**
		 * Replaced as a whole by setItems; it starts empty so the list can be drawn before any
		 * data arrives.
		 */
		private List<DisciplineStatus> items;

		DisciplineAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			this.items = new ArrayList<>();
			this.updatedColor = context.getResources().getColor(R.color.brandLightBlue);
			this.noResponseColor = context.getResources().getColor(R.color.brandLightYellow);
		}

		void setItems(List<DisciplineStatus> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the discipline ids, which the click listener receives as its id
			// argument.
			return items.get(position).discipline.disciplineId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_team_movement_discipline, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.statusView = convertView.findViewById(R.id.item_team_movement_discipline_status);
				viewHolder.nameView = convertView.findViewById(R.id.item_team_movement_discipline_discipline_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			DisciplineStatus discipline = items.get(position);
			viewHolder.nameView.setText(discipline.discipline.name);

			// Starts equal to the row's own status, so the first row compares against itself.
			int prevStatus = discipline.status;

			if (position > 0) {
				prevStatus = items.get(position - 1).status;
			}

			// The status label is shown only at the start of each status group
			viewHolder.statusView.setVisibility(position == 0 || discipline.status != prevStatus ? View.VISIBLE : View.GONE);

			// For statuses 1, 1, 2 the label shows on rows 0 and 2 and is hidden on row 1.
			int color;

			// Each known status sets both the label text and the row background, because a
			// recycled row still carries the previous row's values; statuses 3 and 4 use white.
			switch (discipline.status) {
				case 1:
					viewHolder.statusView.setText(R.string.team_movement_item_status_no_response);
					color = noResponseColor;
					break;
				case 2:
					viewHolder.statusView.setText(R.string.team_movement_item_status_updated);
					color = updatedColor;
					break;
				case 3:
					viewHolder.statusView.setText(R.string.team_movement_item_status_reported);
					color = Color.WHITE;
					break;
				case 4:
					viewHolder.statusView.setText(R.string.team_movement_item_status_no_movement);
					color = Color.WHITE;
					break;
				// Any other status returns the row without setting the label text or the
				// background.
				default:
					return convertView;
			}

			convertView.setBackgroundColor(color);

			return convertView;
		}

	}

	private MovementSyncPresenter presenter;
	private ListView listView;
	private DisciplineAdapter adapter;
	private ProgressDialog progressDialog;
	private Date date;

	private View createHeader(LayoutInflater inflater) {
		View header = inflater.inflate(R.layout.header_team_movement_report, listView, false);
		// Full weekday name of the date in the device locale, such as Monday, placed into the
		// export button's text.
		String weekday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
		((Button)header.findViewById(R.id.team_movement_btn_export_report)).setText(getString(R.string.team_movements_btn_email_daily_report, weekday));
		header.findViewById(R.id.team_movement_btn_export_report).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenter.startExport();
			}
		});
		return header;
	}

	public static TeamMovementDisciplinesFragment newInstance(Date date) {
		TeamMovementDisciplinesFragment fragment = new TeamMovementDisciplinesFragment();
		Bundle args = new Bundle();
		args.putLong("date", date.getTime());
		fragment.setArguments(args);
		return fragment;
	}

	private void showToast(@StringRes int textId) {
		Toast.makeText(getActivity(), textId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showMovements(List<DisciplineStatus> movements) {
		// Rows that arrive while the activity is gone or finishing are dropped.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		adapter.setItems(movements);
	}

	@Override
	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Any dialog still showing is dismissed first, so only one exists at a time; the user cannot
	 * cancel it, and hideProgress closes it.
	 */
	@Override
	public void showProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_AlertDialog);
		progressDialog.setMessage(getString(R.string.team_movements_report_progress));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	public void showNetworkError() {
		showToast(R.string.network_error);
	}

	@Override
	public void showReportFailure() {
		showToast(R.string.team_movements_report_failure);
	}

	@Override
	public void showReportSuccess() {
		showToast(R.string.team_movements_report_success);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires the host activity to be a MainActivity for the app facade.
		presenter = new MovementSyncPresenter(date, this, ((MainActivity) getActivity()).getAppFacade());
		adapter = new DisciplineAdapter(getActivity());
		listView.setAdapter(adapter);
		// Started last, so rows it delivers find the adapter already attached.
		presenter.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the arguments set by newInstance and turns the millisecond value back into the
		// date.
		date = new Date(getArguments().getLong("date"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_team_movement_disciplines, container, false);
		listView = rootView.findViewById(R.id.team_movement_disciplines_list);
		// The header is not selectable and sits at position 0, ahead of the adapter's rows.
		listView.addHeaderView(createHeader(inflater), null, false);
		listView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		presenter.stop();
		// The dialog is dismissed together with the view so it does not outlive the screen.
		hideProgress();
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are shifted by one because of the header view
		DisciplineStatus movement = (DisciplineStatus) adapter.getItem(position - 1);
		presenter.openMovement(movement);
	}

}
