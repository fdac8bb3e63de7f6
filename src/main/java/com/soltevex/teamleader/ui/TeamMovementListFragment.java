/*
 * Lists the team movements recorded for one date, optionally limited to one discipline, and lets
 * the user add, edit, return or continue a movement, or mark that there was none. newInstance
 * packs the discipline id and date into the arguments and onCreate unpacks them. onCreateView
 * builds the list with a header holding the add and no-movement buttons, and onActivityCreated
 * creates the presenter and adapter, then registers the presenter, which starts the first load.
 * The presenter delivers rows through showMovements and asks for the action dialog through
 * showMovementOptions, while the adapter routes row button clicks back to the presenter.
 * onDestroyView unregisters the presenter so later broadcasts stop reaching this view.
 */
package com.soltevex.teamleader.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.model.TeamMovement;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TeamMovementListFragment extends Fragment implements TeamMovementPresenter.TeamMovementView {

    /**
     * 0 means no discipline is selected: the presenter then does not filter by discipline, and the
     * no-movement button stays hidden.
     */
    private long disciplineId;
    private Date date;

    /**
     * The header's no-movement button rather than an empty-list placeholder; updateEmptyView shows
     * it only when nothing is listed.
     */
    private View emptyView;
    private ListView listView;
    private TeamMovementAdapter adapter;
    private TeamMovementPresenter presenter;

    public TeamMovementListFragment() {
        super();
    }

    /**
     * The date is stored as epoch milliseconds and rebuilt into a Date in onCreate; a null date
     * throws NullPointerException here.
     */
    public static TeamMovementListFragment newInstance(long disciplineId, Date date) {
        TeamMovementListFragment fragment = new TeamMovementListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("discipline_id", disciplineId);
        bundle.putLong("date", date.getTime());
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Needs listView to be assigned already, because it serves as the inflation parent. The
     * updateEmptyView call here finds no adapter, since the adapter is only created in
     * onActivityCreated, so the button keeps its layout visibility until the first load.
     */
    private View createHeaderView(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.header_team_movement_add, listView, false);
        View addButton = header.findViewById(R.id.team_movement_btn_add_movement);
        addButton.setOnClickListener(view -> onAddMovementClicked(view));
        emptyView = header.findViewById(R.id.team_movement_btn_no_movement);
        emptyView.setOnClickListener(view -> onNoMovementClicked(view));
        updateEmptyView();
        return header;
    }


    private void onAddMovementClicked(View view) {
        presenter.openNewMovement();
    }

    private void onNoMovementClicked(View view) {
        presenter.createNoMovement();
    }

    /**
     * The index follows the item order built in showMovementOptions: 0 is return and 1 is
     * continue, and any other value does nothing.
     */
    private void onMovementActionSelected(TeamMovement movement, DialogInterface dialog, int i) {
        switch (i) {
            case 0:
                presenter.returnMovement(movement);
                break;
            case 1:
                presenter.continueMovement(movement);
                break;
        }
    }

    /**
     * Both views exist only once onCreateView and onActivityCreated have run, hence the null
     * check. For example, discipline 5 with no rows shows the button, while discipline 0, or any
     * listed row, hides it.
     */
    private void updateEmptyView() {
        if (emptyView != null && adapter != null) {
            emptyView.setVisibility(disciplineId != 0L && adapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Results arrive asynchronously from the presenter's query, so they are dropped if the
     * activity has gone or is finishing.
     */
    @Override
    public void showMovements(List<TeamMovement> movements) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            adapter.setMovements(movements);
            updateEmptyView();
        }
    }

    /**
     * The two items show the movement's village and destination, and their order must match the
     * switch in onMovementActionSelected. Cancel has no listener and just closes the dialog.
     */
    @Override
    public void showMovementOptions(TeamMovement movement) {
        new AlertDialog.Builder(getContext())
                .setItems(new CharSequence[]{
                        getString(R.string.team_movements_action_return_movement, movement.village),
                        getString(R.string.team_movements_action_continue_movement, movement.destination)},
                        (dialog, i) -> onMovementActionSelected(movement, dialog, i))
                .setNegativeButton(R.string.team_movements_action_cancel, null)
                .show();
    }

    /**
     * Uses the discipline and date read in onCreate. The adapter is set only after onCreateView
     * has added the header, and register subscribes to the broadcasts and triggers the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            presenter = new TeamMovementPresenter(disciplineId, date, this, ((MainActivity) getActivity()).getAppFacade());
            adapter = new TeamMovementAdapter(getActivity(), presenter);
            listView.setAdapter(adapter);
            presenter.register();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, disciplineId stays 0 and date stays null.
        if (getArguments() != null) {
            disciplineId = getArguments().getLong("discipline_id");
            date = new Date(getArguments().getLong("date"));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_team_movement_list, viewGroup, false);
        listView = root.findViewById(R.id.team_movement_list_list);
        // The header takes position 0 of the ListView, so list positions are one higher than
        // adapter indexes.
        listView.addHeaderView(createHeaderView(inflater));
        return root;
    }

    /**
     * Pairs with register in onActivityCreated, so the presenter's receiver stops acting for a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        presenter.unregister();
        super.onDestroyView();
    }


    public static class TeamMovementAdapter extends BaseAdapter {
        private final Context context;
        private final TeamMovementPresenter presenter;
        private final LayoutInflater inflater;
        /**
         * Supplied by the presenter from the app's time format and used to show departure times.
         */
        private final DateFormat dateFormat;

        /**
         * Starts empty so getCount returns 0 before the first load; setMovements swaps in the
         * presenter's list.
         */
        private List<TeamMovement> movements;
        /**
         * Background for rows that still need export, except no-movement rows.
         */
        private final int highlightColor;

        TeamMovementAdapter(Context context, TeamMovementPresenter presenter) {
            super();
            this.context = context;
            this.presenter = presenter;
            this.inflater = LayoutInflater.from(context);
            this.dateFormat = presenter.dateFormat();
            this.movements = new ArrayList<>();
            this.highlightColor = context.getResources().getColor(R.color.brandLightBlue);
        }

        /**
         * Both click handlers read the movement from the view tag that getView sets on every bind,
         * so a recycled row reports its current item.
         */
        private void onEditClicked(View view) {
            TeamMovement movement = (TeamMovement) view.getTag();
            presenter.editMovement(movement);
        }

        private void onAddClicked(View view) {
            TeamMovement movement = (TeamMovement) view.getTag();
            presenter.requestMovementOptions(movement);
        }


        /**
         * Keeps the given list itself rather than a copy and asks the ListView to redraw.
         */
        void setMovements(List<TeamMovement> movements) {
            this.movements = movements;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return movements.size();
        }

        @Override
        public Object getItem(int i) {
            return movements.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the movement's own id as the row id.
            return movements.get(i).id;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Reuses a recycled row and its cached ViewHolder when one is passed in, and inflates
            // and caches the lookups only for new rows.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_team_movement, viewGroup, false);
                holder = new ViewHolder();
                holder.statusView = convertView.findViewById(R.id.item_team_movement_status);
                holder.disciplineNameView = convertView.findViewById(R.id.item_team_movement_discipline_name);
                holder.departVillageView = convertView.findViewById(R.id.item_team_movement_depart_village);
                holder.originLabelView = convertView.findViewById(R.id.item_team_movement_origin_label);
                holder.originView = convertView.findViewById(R.id.item_team_movement_origin);
                holder.destinationLabelView = convertView.findViewById(R.id.item_team_movement_destination_label);
                holder.destinationView = convertView.findViewById(R.id.item_team_movement_destination);
                holder.detailsView = convertView.findViewById(R.id.item_team_movement_details);
                holder.notesView = convertView.findViewById(R.id.item_team_movement_notes);
                holder.editButton = convertView.findViewById(R.id.item_team_movement_btn_edit);
                holder.addButton = convertView.findViewById(R.id.item_team_movement_btn_add);
                holder.clockIcon = convertView.findViewById(R.id.item_team_movement_ic_clock);
                holder.locationIcon = convertView.findViewById(R.id.item_team_movement_ic_location);
                holder.transportIcon = convertView.findViewById(R.id.item_team_movement_ic_transportation);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // A status header starts a group whenever the export or submission flag changes from
            // the previous row. For example, flags (updated, noMovement) of (T,F), (T,F), (F,F) give
            // headers on rows 0 and 2 only.
            TeamMovement movement = movements.get(i);
            boolean updated = movement.needsExport();
            boolean noMovement = movement.isNoMovement();
            // The defaults equal the current flags, so row 0 detects no change; the i == 0 test
            // below forces its header instead.
            boolean prevUpdated = updated;
            boolean prevNoMovement = noMovement;
            if (i > 0) {
                TeamMovement lastMovement = movements.get(i - 1);
                prevUpdated = lastMovement.needsExport();
                prevNoMovement = lastMovement.isNoMovement();
            }
            // The status header is shown at the top and wherever the status changes
            if (i == 0 || updated != prevUpdated || noMovement != prevNoMovement) {
                holder.statusView.setVisibility(View.VISIBLE);
                // A no-movement entry takes precedence over the updated flag.
                if (noMovement) {
                    holder.statusView.setText(R.string.team_movement_item_status_no_movement);
                } else {
                    holder.statusView.setText(
                            updated ? R.string.team_movement_item_status_updated : R.string.team_movement_item_status_reported
                    );
                }
            } else {
                holder.statusView.setVisibility(View.GONE);
            }


            holder.disciplineNameView.setText(movement.modeName);

            // A no-movement row keeps only the name, the status text and the edit button. The else
            // branch must show every view again, because a recycled row may have been a
            // no-movement row.
            if (noMovement) {
                holder.departVillageView.setText(R.string.team_movement_item_status_no_movement);
                holder.originLabelView.setVisibility(View.GONE);
                holder.originView.setVisibility(View.GONE);
                holder.destinationLabelView.setVisibility(View.GONE);
                holder.destinationView.setVisibility(View.GONE);
                holder.detailsView.setVisibility(View.GONE);
                holder.notesView.setVisibility(View.GONE);
                holder.clockIcon.setVisibility(View.GONE);
                holder.locationIcon.setVisibility(View.GONE);
                holder.transportIcon.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.GONE);
            } else {
                holder.originLabelView.setVisibility(View.VISIBLE);
                holder.originView.setVisibility(View.VISIBLE);
                holder.destinationLabelView.setVisibility(View.VISIBLE);
                holder.destinationView.setVisibility(View.VISIBLE);
                holder.detailsView.setVisibility(View.VISIBLE);
                holder.notesView.setVisibility(View.VISIBLE);
                holder.clockIcon.setVisibility(View.VISIBLE);
                holder.locationIcon.setVisibility(View.VISIBLE);
                holder.transportIcon.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.departVillageView.setText(dateFormat.format(movement.timeDepartVillage));
                holder.originView.setText(movement.village);
                holder.destinationView.setText(movement.destination);
                // The details template receives the number of people and the transportation mode.
                holder.detailsView.setText(context.getString(R.string.team_movement_item_details, movement.numberOfPeople, movement.transportationMode));
                holder.notesView.setText(movement.notes);

            }
            // Tags and listeners are reset on every bind so the handlers act on this row's
            // movement.
            holder.editButton.setTag(movement);
            holder.editButton.setOnClickListener(view -> onEditClicked(view));

            holder.addButton.setTag(movement);
            holder.addButton.setOnClickListener(view -> onAddClicked(view));

            // Set in both cases because a recycled row keeps its previous background. For example,
            // a row that is updated and not a no-movement row gets the highlight, while an updated
            // no-movement row stays white.
            convertView.setBackgroundColor(updated && !noMovement ? highlightColor : Color.WHITE);
            // Clears any row click listener, so rows react only through their buttons.
            convertView.setOnClickListener(null);
            return convertView;
        }


        /**
         * Caches the row's child views so the findViewById lookups run once per inflated row.
         */
        public static class ViewHolder {

            TextView statusView;
            TextView disciplineNameView;
            TextView departVillageView;
            TextView originLabelView;
            TextView originView;
            TextView destinationLabelView;
            TextView destinationView;
            TextView detailsView;
            TextView notesView;
            View editButton;
            View addButton;
            View clockIcon;
            View locationIcon;
            View transportIcon;
        }
    }
}
