/*
 * Screen holding a ViewPager of day tabs for team movements. newInstance packs the discipline id,
 * name, list mode and default date into arguments, and onCreate unpacks them. onCreateView finds
 * the pager, and onActivityCreated sets the title, starts a sync, fills the pager from a
 * MovementsPagerPresenter and jumps to its selected tab. That order matters: the pager must exist
 * first, and getSelectedIndex is set only by getPageItems.
 */
package com.soltevex.teamleader.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.ui.pager.TabPagerAdapter;

import java.util.Date;

public class TeamMovementsFragment extends Fragment {

    private ViewPager pager;
    private long disciplineId;
    private String disciplineName;
    private boolean showDisciplineList;
    private Date defaultDate;

    private String resolveTitle() {
        // Falls back to the generic title when the name is null or empty.
        return TextUtils.isEmpty(disciplineName) ? getString(R.string.team_movements_title)
                : disciplineName;
    }

    public static TeamMovementsFragment newInstance(long disciplineId, String disciplineName,
                                                    boolean showDisciplineList, Date defaultDate) {
        TeamMovementsFragment fragment = new TeamMovementsFragment();
        Bundle arguments = new Bundle();

        arguments.putLong("discipline_id", disciplineId);
        arguments.putString("discipline_name", disciplineName);
        arguments.putBoolean("show_discipline_list", showDisciplineList);
        // The date is stored as milliseconds, so the caller must pass a non-null Date; new Date(0)
        // means no default date.
        arguments.putLong("default_date", defaultDate.getTime());

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle state) {
        super.onActivityCreated(state);

        ((MainActivity) getActivity()).setToolbarTitle(resolveTitle());

        MovementsPagerPresenter presenter =
                new MovementsPagerPresenter(disciplineId, showDisciplineList, defaultDate,
                        ((MainActivity) getActivity()).getAppFacade());
        presenter.requestSync();

        // The child fragment manager makes the page fragments belong to this fragment;
        // getPageItems runs before getSelectedIndex is read.
        pager.setAdapter(
                new TabPagerAdapter(getChildFragmentManager(), presenter.getPageItems()));
        pager.setCurrentItem(presenter.getSelectedIndex());
    }

    @Override
    public void onCreate(@Nullable Bundle state) {
        super.onCreate(state);

        // The arguments must have been set, as newInstance does.
        disciplineId = getArguments().getLong("discipline_id");
        disciplineName = getArguments().getString("discipline_name");
        showDisciplineList = getArguments().getBoolean("show_discipline_list");
        // A missing value reads as 0, which the presenter treats as no default date.
        defaultDate = new Date(getArguments().getLong("default_date"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle state) {
        View view = inflater.inflate(R.layout.fragment_team_movements, container, false);

        pager = view.findViewById(R.id.team_movements_pager);

        return view;
    }
}
