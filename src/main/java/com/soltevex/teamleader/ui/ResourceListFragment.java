/*
 * Shows the resources under one parent item as a list, with a spinner that filters them by
 * discipline, and passes clicks, filtering and lifecycle to a ResourcePresenter that calls back
 * through the ResourceView methods. newInstance stores the key, parent id and title as arguments,
 * onCreate reads them, onViewCreated sets the toolbar title and creates and starts the presenter,
 * and onDestroyView stops it. The presenter fills ResourceAdapter with rows and DisciplineAdapter
 * with names, shows and hides a progress dialog, and asks the fragment to open local files through
 * a FileProvider URI. ResourceAdapter picks each row's icon from the image URL, the resource type
 * or the file extension, and flags cached and stale rows.
 */
package com.soltevex.teamleader.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.soltevex.pocketteam.R;
import com.soltevex.teamleader.storage.FileStorage;
import com.soltevex.teamleader.storage.LocalFileStorage;
import com.soltevex.teamleader.model.Discipline;
import com.soltevex.teamleader.model.Resource;
import com.soltevex.teamleader.helper.ImageUtils;
import com.soltevex.teamleader.helper.ConnectivityUtils;
import com.soltevex.teamleader.widget.AccessibilityActionDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view and as the list's click listener, so all UI callbacks from the
 * presenter land on the methods below.
 */
public class ResourceListFragment extends Fragment implements ResourcePresenter.ResourceView, AdapterView.OnItemClickListener {

    // constants & statics

    private static final String PARAM_KEY = "key";
    /**
     * Argument keys shared by newInstance and onCreate; both sides must use the same strings or
     * the values read back as null or 0.
     */
    private static final String PARAM_PARENT_ID = "parent_id";
    private static final String PARAM_PARENT_TITLE = "parent_title";


    // creator

    public static ResourceListFragment newInstance(String key, long parentId, String parentTitle) {
        // Values go into the arguments bundle rather than fields, because Android keeps fragment
        // arguments when it recreates the fragment.
        ResourceListFragment fragment = new ResourceListFragment();

        Bundle args = new Bundle();
        args.putString(PARAM_KEY, key);
        args.putLong(PARAM_PARENT_ID, parentId);
        args.putString(PARAM_PARENT_TITLE, parentTitle);

        fragment.setArguments(args);
        return fragment;
    }


    // properties

    private ResourceAdapter resourceAdapter;
    private DisciplineAdapter disciplineAdapter;
    private Spinner disciplineSpinner;
    private ProgressDialog progressDialog;

    /**
     * Passed to the presenter and used to choose a default title; onViewCreated checks for
     * "resources" and "transportation".
     */
    private String key;
    private String parentTitle;
    /**
     * Stays 0 if the fragment was created without arguments.
     */
    private long parentId;

    /**
     * Set only in onViewCreated, and only when an activity is attached.
     */
    private ResourcePresenter presenter;


    // lifecycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getActivity();
        // The storage is used by each row to decide whether the cached icon is shown.
        resourceAdapter = new ResourceAdapter(context, new LocalFileStorage(getActivity()));


        // Starts empty; showDisciplines fills it once the presenter has loaded disciplines.
        disciplineAdapter = new DisciplineAdapter(context);

        // get the key, parent title and parent id
        Bundle args = getArguments();
        if (args != null) {
            // Any of these may be absent; getString then yields null and getLong yields 0.
            key = args.getString(PARAM_KEY);
            parentTitle = args.getString(PARAM_PARENT_TITLE);
            parentId = args.getLong(PARAM_PARENT_ID);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_list, container, false);

        // The spinner is kept in a field because showDisciplines rebinds its listener and
        // selection each time new names arrive.
        disciplineSpinner = view.findViewById(R.id.resource_list_spinner_discipline);
        disciplineSpinner.setAdapter(disciplineAdapter);

        ListView listView = view.findViewById(R.id.resource_list_list);
        listView.setAdapter(resourceAdapter);
        listView.setOnItemClickListener(this);

        listView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
            }
        } );

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with presenter.start in onViewCreated, and runs before the superclass tears down
        // the view.
        presenter.stop();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current list, so the clicked row and the item given
        // to the presenter match as long as setItems has not swapped the list in between.
        Resource item = (Resource) resourceAdapter.getItem(position);
        presenter.onResourceClicked(item);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // An explicit parent title wins; otherwise the key picks a string resource, e.g. a
            // null title with key "transportation" shows transportation_title, and an unknown key
            // shows an empty title.
            String title = parentTitle;
            if (title == null) {
                if (key.equals("resources"))
                    title = getString(R.string.resource_list_title);
                else if (key.equals("transportation"))
                    title = getString(R.string.transportation_title);
                else
                    title = "";
            }
            ((MainActivity) getActivity()).setToolbarTitle(title);
            // The host must be a MainActivity, since the presenter gets its app facade from it.
            presenter = new ResourcePresenter(key, parentId, this, ((MainActivity) getActivity()).getAppFacade());
            presenter.start();
        }
    }


    // UI interaction

    private void onDisciplineSelected(int position) {
        // Position 0 is the "all" entry that showDisciplines always puts first.
        String selected = disciplineAdapter.getItem(position);

        // coalesce the "all" entry to null
        String discipline = selected != null && selected.equals(getString(R.string.resource_list_disciplines_all))
                ? null
                : selected;

        // A null filter passed here means that no discipline is selected.
        presenter.setDisciplineFilter(discipline);
    }


    // spinner

    public static class DisciplineAdapter extends ArrayAdapter<String> {
        /**
         * Uses the platform spinner layouts for both the closed item and the drop-down rows.
         */
        DisciplineAdapter(Context context) {
            super(context, android.R.layout.simple_spinner_item);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
    }


    // list

    public static class ResourceAdapter extends BaseAdapter {

        /**
         * Holds the row's child views in the row's tag so recycled rows skip findViewById.
         */
        public static class ViewHolder {
            TextView titleView;
            TextView detailView;
            ImageView imageView;
            ImageView iconCachedView;
            ImageView unreadView;
        }

        private final LayoutInflater inflater;
        /**
         * setItems stores the caller's list reference as is.
         */
        private List<Resource> items;
        private final FileStorage source;

        ResourceAdapter(Context context, FileStorage source) {
            this.inflater = LayoutInflater.from(context);
            this.items = new ArrayList<>();
            this.source = source;
        }

        /**
         * notifyDataSetChanged makes the list rebuild its rows from the new list.
         */
        void setItems(List<Resource> items) {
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
            // Ids are positions, so they are not stable across calls to setItems.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A null convertView means no row to recycle; a new row is inflated and its holder
            // attached.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_resource, parent, false);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.item_resource_title);
                holder.detailView = convertView.findViewById(R.id.item_resource_detail);
                holder.imageView = convertView.findViewById(R.id.item_resource_image);
                holder.iconCachedView = convertView.findViewById(R.id.item_resource_icon_cached);
                holder.unreadView = convertView.findViewById(R.id.item_resource_unread);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            Resource item = items.get(position);
            holder.titleView.setText(item.title);

            // Only External rows get a delegate; others pass null, which clears a link role and
            // label left on a recycled row.
            AccessibilityActionDelegate delegate = null;
            if ("External".equals(item.type)) {
                delegate = new AccessibilityActionDelegate();
                delegate.setRoleDescription("Link");
                delegate.setActionLabel(holder.titleView.getResources().getString(R.string.resource_list_item_external_link));
            }
            ViewCompat.setAccessibilityDelegate(convertView, delegate);

            // Empty or null detail collapses the line instead of leaving a blank gap.
            if (TextUtils.isEmpty(item.detail)) {
                holder.detailView.setVisibility(View.GONE);
            }
            else {
                holder.detailView.setVisibility(View.VISIBLE);
                holder.detailView.setText(item.detail);
            }

            // a recycled row may have hidden the image
            holder.imageView.setVisibility(View.VISIBLE);
            // An image URL takes precedence over any type-based icon.
            if (!TextUtils.isEmpty(item.imageUrl)) {
                holder.imageView.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(item.imageUrl, holder.imageView);
            }
            else if ("External".equals(item.type) || "Internal".equals(item.type)) {
                holder.imageView.setImageResource(R.drawable.ic_link);
            }
            else if ("Video".equals(item.type)) {
                holder.imageView.setImageResource(R.drawable.ic_video);
            }
            else if ("Category".equals(item.type)) {
                holder.imageView.setImageResource(R.drawable.ic_folder);
            }
            else if ("PDF".equals(item.type)) {
                holder.imageView.setImageResource(R.drawable.ic_pdf);
            }
            else if("File".equals(item.type)  && !TextUtils.isEmpty(item.sourceUrl)) {
                // Takes the text after the last dot in lower case, so "files/Notes.DOCX" yields
                // "docx"; a URL with no dot yields the whole URL, which ends in the default file
                // icon.
                String extension = item.sourceUrl.substring(item.sourceUrl.lastIndexOf(".") + 1).toLowerCase();
                switch (extension) {
                    case "avi":
                    case "mp4":
                    case "mov":
                        holder.imageView.setImageResource(R.drawable.ic_video);
                        break;
                    case "aiff":
                    case "m4a":
                    case "mp3":
                    case "wav":
                        holder.imageView.setImageResource(R.drawable.ic_audio);
                        break;
                    case "doc":
                    case "docx":
                        holder.imageView.setImageResource(R.drawable.ic_word);
                        break;
                    case "jpeg":
                    case "jpg":
                    case "gif":
                    case "png":
                    case "svg":
                    case "tiff":
                    case "tif":
                        holder.imageView.setImageResource(R.drawable.ic_image);
                        break;
                    case "pdf":
                        holder.imageView.setImageResource(R.drawable.ic_pdf);
                        break;
                    case "ppt":
                    case "pptx":
                        holder.imageView.setImageResource(R.drawable.ic_powerpoint);
                        break;
                    case "xls":
                    case "xlsx":
                        holder.imageView.setImageResource(R.drawable.ic_excel);
                        break;
                    default:
                        holder.imageView.setImageResource(R.drawable.ic_file);
                }
            }
            else {
                // Rows of an unrecognised type, or File rows without a source URL, show no image
                // at all.
                holder.imageView.setVisibility(View.GONE);
            }

            // Both indicators are set on every bind so a recycled row does not keep the previous
            // item's state.
            holder.iconCachedView.setVisibility(item.isCached(source) ? View.VISIBLE : View.GONE);
            holder.unreadView.setVisibility(item.isLastAccessStale() ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }


    // ProgressView

    protected void showProgressDialog(String message) {
        // Any dialog still showing is dismissed first, so only the newest one stays referenced.
        if(progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_AlertDialog);
        progressDialog.setMessage(message);
        // Not cancelable, so only hideLoading or another showProgressDialog removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    // Resource View

    @Override
    public void showResourceList(List<Resource> items) {
        // Presenter results can arrive after the activity has gone or is finishing; they are then
        // dropped.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        resourceAdapter.setItems(items);
    }

    @Override
    public void hideLoading() {
        // The reference is kept after dismissing; the next showProgressDialog dismisses it again
        // before replacing it.
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void showDisciplines(List<Discipline> disciplines) {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        // Detached while the entries are rebuilt so that clear, addAll and setSelection cannot
        // call onDisciplineSelected part-way through.
        disciplineSpinner.setOnItemSelectedListener(null);

        // One extra slot for the "all" entry, e.g. 3 disciplines give 4 entries with "all" at
        // index 0.
        String[] all = new String[disciplines.size() + 1];

        int i = 0;
        all[i++] = getString(R.string.resource_list_disciplines_all);

        for (Discipline discipline : disciplines) {
            all[i++] = discipline.name;
        }

        disciplineAdapter.clear();
        disciplineAdapter.addAll(all);

        // Keeps the previous index, not the previous name, so the selection moves if the list
        // order changed.
        disciplineSpinner.setSelection(disciplineSpinner.getSelectedItemPosition());
        disciplineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                onDisciplineSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Intentionally empty stub
            }
        });

        // initialize
        int position = disciplineSpinner.getSelectedItemPosition();
        // Because the listener was detached, the current selection is applied once here so the
        // presenter's filter matches what the spinner shows.
        if (position >= 0)
            onDisciplineSelected(position);
    }

    @Override
    public void showLoading() {
        showProgressDialog(getString(R.string.resource_progress));
    }

    @Override
    public boolean isOnline() {
        // Lets the presenter check the network through the fragment's context.
        return ConnectivityUtils.isNetworkAvailable(getContext());
    }

    @Override
    public boolean openFile(File file) {
        // The MIME type comes from the text after the last dot of the file name; an unknown
        // extension gives a null type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (getContext() != null) {
                // The authority is the package name plus ".provider.FileProvider" and must match
                // the provider declared for the app; the read flag lets the receiving app open the
                // content URI.
                Uri uri = FileProvider.getUriForFile(
                        getContext(),
                        getContext().getApplicationContext().getPackageName() + ".provider.FileProvider",
                        file);
                intent.setDataAndType(uri, mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // If no app handles the intent, startActivity throws; the catch logs it and reports
            // false to the caller.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e("TL", "unable to open resource", e);
            return false;
        }
    }

}
