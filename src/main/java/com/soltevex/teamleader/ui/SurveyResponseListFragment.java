/*
 * Lists the responses to one survey and lets the user create, edit or delete them. It also shows
 * the progress dialogs, toasts and toolbar title that a SurveyResponsesPresenter asks for. The
 * survey id is written into the fragment arguments by newInstance and read back in onCreate.
 * onActivityCreated then builds the presenter and the adapter and calls refresh. Deleting takes
 * two steps: a row's delete button calls confirmDelete on the presenter, showDeleteConfirmation
 * remembers the response and opens a dialog, and a positive answer passes that remembered response
 * to deleteResponse.
 */
package com.soltevex.teamleader.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.model.SurveyResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SurveyResponseListFragment extends Fragment implements
        SurveyResponsesPresenter.SurveyResponsesView, ConfirmDialogFragment.ConfirmListener {

    private long surveyId;

    private ListView listView;

    private SurveyResponseAdapter adapter;

    private SurveyResponsesPresenter presenter;

    private ProgressDialog progressDialog;

    private SurveyResponse selectedResponse;

    private Button createButton;

    public static SurveyResponseListFragment newInstance(long surveyId) {
        SurveyResponseListFragment fragment = new SurveyResponseListFragment();
        Bundle args = new Bundle();
        // This key has to match the one read back in onCreate.
        args.putLong("survey_id", surveyId);
        fragment.setArguments(args);
        return fragment;
    }

    private void showToast(int message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDeleteConfirmation(SurveyResponse response) {
        // Stored so onPositiveClick knows which response to delete; a second confirmation opened
        // before answering replaces it.
        this.selectedResponse = response;

        ConfirmDialogFragment.ConfirmDialogBuilder builder = new ConfirmDialogFragment.ConfirmDialogBuilder();
        builder.setMessage(getString(R.string.survey_responses_delete_confirm_msg));
        builder.setPositiveText(getString(R.string.survey_responses_delete_confirm_btn_delete));
        builder.setNegativeText(getString(R.string.survey_responses_delete_confirm_btn_cancel));
        builder.show(getChildFragmentManager(), "confirm_delete");
    }

    protected void showProgress(String message) {
        // Any dialog still showing is dismissed first, so only the newest one stays on screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_AlertDialog);
        progressDialog.setMessage(message);
        // The user cannot dismiss it, so it stays until hideProgress or another showProgress call.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onNegativeClick(ConfirmDialogFragment fragment) {
        // do nothing
    }

    @Override
    public void hideProgress() {
        // The field keeps the dismissed dialog, which the next showProgress dismisses again before
        // replacing it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showNetworkError() {
        showToast(R.string.network_error);
    }

    @Override
    public void showDeleting() {
        showProgress(getString(R.string.survey_responses_delete_progress));
    }

    @Override
    public void showDeleteError() {
        showToast(R.string.survey_responses_delete_error);
    }

    @Override
    public void setSurveyName(String surveyName) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setToolbarTitle(surveyName);
        }
    }

    @Override
    public void showDeleteSuccess() {
        showToast(R.string.survey_responses_delete_success);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            // The presenter and adapter are rebuilt each time the activity is created, using the
            // hosting activity's facade.
            presenter = new SurveyResponsesPresenter(surveyId, this, ((MainActivity) getActivity()).getAppFacade());

            adapter = new SurveyResponseAdapter(presenter, getActivity());
            listView.setAdapter(adapter);

            // Starts the first load only after the adapter is attached, so responses delivered
            // through showResponses have a list to fill.
            presenter.refresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, surveyId keeps its default of 0.
            surveyId = getArguments().getLong("survey_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_response_list, container, false);

        listView = view.findViewById(R.id.survey_response_list_list);
        listView.setOnItemClickListener((parent, view1, position, id) -> onResponseClick(parent, view1, position, id));

        createButton = view.findViewById(R.id.survey_response_btn_create_response);
        createButton.setOnClickListener(v -> onCreateClick(v));

        return view;
    }

    /**
     * Tapping a row calls editResponse. Deletion goes through the row's own delete button
     * instead.
     */
    private void onResponseClick(AdapterView parent, View view, int position, long id) {
        SurveyResponse response = (SurveyResponse) adapter.getItem(position);
        presenter.editResponse(response);
    }

    @Override
    public void onDestroyView() {
        // Stops the presenter when the view is torn down; a new presenter is made in the next
        // onActivityCreated.
        presenter.stop();

        super.onDestroyView();
    }

    private void onCreateClick(View v) {
        presenter.openNewResponse();
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // When hasMore is false the button is removed from the layout, not just made invisible.
        createButton.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showResponses(List<SurveyResponse> responses) {
        adapter.setResponses(responses);
    }

    @Override
    public void onPositiveClick(ConfirmDialogFragment fragment) {
        // Uses the response stored by showDeleteConfirmation when the dialog was opened.
        presenter.deleteResponse(selectedResponse);
    }


    public static class SurveyResponseAdapter extends BaseAdapter {

        private SurveyResponsesPresenter presenter;

        private SimpleDateFormat dateFormat;

        private LayoutInflater inflater;

        private List<SurveyResponse> responses;


        SurveyResponseAdapter(SurveyResponsesPresenter presenter, Context context) {
            this.presenter = presenter;
            // Formats as the weekday name followed by month and day, with no leading zeros and no
            // year, in the device's default locale.
            this.dateFormat = new SimpleDateFormat("EEEE, M/d", Locale.getDefault());
            this.inflater = LayoutInflater.from(context);
            this.responses = new ArrayList<>();
        }

        void setResponses(@NonNull List<SurveyResponse> result) {
            this.responses = result;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return responses.size();
        }

        @Override
        public Object getItem(int position) {
            return responses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SurveyResponseViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_survey_response, parent, false);
                holder = new SurveyResponseViewHolder();
                holder.date = convertView.findViewById(R.id.item_survey_response_date);
                holder.summary = convertView.findViewById(R.id.item_survey_response_summary);
                holder.status = convertView.findViewById(R.id.item_survey_response_status);
                holder.statusDescription = convertView.findViewById(R.id.item_survey_response_status_description);
                holder.deleteButton = convertView.findViewById(R.id.item_survey_response_btn_delete);
                convertView.setTag(holder);
            } else {
                holder = (SurveyResponseViewHolder) convertView.getTag();
            }

            SurveyResponse response = responses.get(position);

            holder.date.setText(dateFormat.format(response.modified));

            if (!TextUtils.isEmpty(response.summary)) {
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(response.summary);
            } else {
                holder.summary.setVisibility(View.GONE);
            }

            // Text and icon are reset first, so a recycled row never keeps the status of the
            // response it showed before.
            holder.statusDescription.setText("");
            holder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.circle_gray, 0);
            if (!TextUtils.isEmpty(response.status)) {
                holder.status.setText(response.status);
                holder.statusDescription.setText(response.statusDetail);

                // Only these four color names change the icon; any other value, or null, keeps the
                // gray default.
                if ("green".equals(response.statusColor)) {
                    holder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.circle_green, 0);

                } else if ("orange".equals(response.statusColor)) {
                    holder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.circle_orange, 0);

                } else if ("red".equals(response.statusColor)) {
                    holder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.circle_red, 0);

                } else if ("blue".equals(response.statusColor)) {
                    holder.status.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.circle_blue, 0);
                }
            } else {
                // A response with no status string shows the generic sent label, the gray icon and
                // an empty description.
                holder.status.setText(R.string.survey_responses_item_status_sent);
            }


            // Comments replace the description set above. With detail "Checked" and comments
            // "Looks good", the text becomes "Checked", two newlines, then "Looks good". With no
            // detail it is the comments alone.
            if (!TextUtils.isEmpty(response.statusComments)) {
                String description = "";

                if (!TextUtils.isEmpty(response.statusDetail)) {
                    description += response.statusDetail + "\n\n";
                }
                description += response.statusComments;

                holder.statusDescription.setText(description);
            }

            if (response.canModify) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                // The response travels in the button's tag, and the listener reads the tag at
                // click time, so a tap acts on the response currently bound even after the row
                // view is recycled.
                holder.deleteButton.setTag(response);
                holder.deleteButton.setOnClickListener(v -> onDeleteClick(v));

            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            return convertView;
        }

        private void onDeleteClick(View v) {
            // Hands the tagged response to the presenter's confirmDelete instead of deleting it
            // directly.
            SurveyResponse response = (SurveyResponse) v.getTag();
            presenter.confirmDelete(response);
        }


        /**
         * Holds a row's child views in the row's tag, so they are looked up only when a row is
         * inflated.
         */
        public static class SurveyResponseViewHolder {

            TextView date;
            TextView summary;
            TextView status;
            TextView statusDescription;
            View deleteButton;

        }

    }

}
