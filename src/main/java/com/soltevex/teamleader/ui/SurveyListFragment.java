/*
 * Shows the current team's surveys in a ListView, each row with a title, an optional detail and an
 * unread marker, and passes taps to a SurveyListPresenter. The presenter and adapter are built in
 * onViewCreated once the activity is present. start then triggers a sync and a load, whose results
 * come back through onSurveysLoaded. Each row asks the presenter while binding whether its survey
 * is answered, so the adapter holds the presenter as well as the list.
 */
package com.soltevex.teamleader.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.model.Survey;

import java.util.ArrayList;
import java.util.List;

public class SurveyListFragment extends Fragment implements SurveyListPresenter.SurveyListView,
        AdapterView.OnItemClickListener {

    private ListView listView;

    private SurveyListPresenter presenter;

    private SurveyAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // The adapter is attached later, in onViewCreated, because it needs the presenter that is
        // created there.
        listView = view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the presenter from receiving survey sync broadcasts once the view is gone.
        presenter.stop();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Survey survey = (Survey) adapter.getItem(position);

        presenter.onSurveyClick(survey);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.surveys_title));

            presenter = new SurveyListPresenter(this, ((MainActivity) getActivity()).getAppFacade());

            // A new adapter is made on every view creation, so the list starts empty until the
            // next load delivers.
            adapter = new SurveyAdapter(getActivity(), presenter);
            listView.setAdapter(adapter);

            presenter.start();
        }
    }

    @Override
    public void onSurveysLoaded(List<Survey> surveys) {
        // Results that arrive after the activity has begun finishing are dropped.
        if (getActivity() != null && !getActivity().isFinishing()) {
            adapter.setSurveys(surveys);
        }
    }


    public static class SurveyAdapter extends BaseAdapter {

        private List<Survey> surveys;

        private LayoutInflater inflater;

        private SurveyListPresenter presenter;


        SurveyAdapter(Context context, SurveyListPresenter presenter) {
            inflater = LayoutInflater.from(context);
            surveys = new ArrayList<>();
            this.presenter = presenter;
        }

        void setSurveys(List<Survey> surveys) {
            // Takes over the list reference without copying it and asks the ListView to rebind.
            this.surveys = surveys;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return surveys.size();
        }

        @Override
        public Object getItem(int position) {
            return surveys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SurveyViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_survey, parent, false);
                holder = new SurveyViewHolder();
                holder.title = convertView.findViewById(R.id.item_survey_title);
                holder.detail = convertView.findViewById(R.id.item_survey_detail);
                holder.unreadIcon = convertView.findViewById(R.id.item_survey_unread);
                convertView.setTag(holder);
            } else {
                holder = (SurveyViewHolder) convertView.getTag();
            }

            Survey survey = surveys.get(position);

            holder.title.setText(survey.title);
            // Visibility is set in both branches because a recycled row may have hidden or shown
            // the detail for an earlier survey.
            if (TextUtils.isEmpty(survey.detail)) {
                holder.detail.setVisibility(View.GONE);
            } else {
                holder.detail.setVisibility(View.VISIBLE);
                holder.detail.setText(survey.detail);
            }

            // This runs a synchronous response query for every bound row. The unread icon shows
            // when isAnswered returns false.
            boolean answered = presenter.isAnswered(survey);
            holder.unreadIcon.setVisibility(answered ? View.GONE : View.VISIBLE);

            return convertView;
        }


        /**
         * Holds a row's child views in the row's tag, so they are looked up only when a row is
         * inflated.
         */
        public static class SurveyViewHolder {

            TextView title;
            TextView detail;
            ImageView unreadIcon;

        }

    }

}
