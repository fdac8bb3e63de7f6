/*
 * Shows one or more web pages in a ViewPager with previous and next buttons, a page-number spinner
 * and an optional share action. newInstance packs the title, URLs, share URL and inline HTML into
 * arguments, and onCreate unpacks them. onCreateView wires the controls, and onActivityCreated
 * sets the toolbar title and builds the pages, so setupPages runs only after both arguments and
 * views exist. Pager and spinner are kept in step both ways: each change handler removes the other
 * side's listener while moving it. When inline HTML is given, the pager shows that single page
 * instead of the URLs.
 */
package com.soltevex.teamleader.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.soltevex.pocketteam.R;

import java.util.Locale;

public class PagingWebContentFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private String title;
    private String shareUrl;
    private String htmlContent;

    private Spinner pageSpinner;
    private View prevButton;
    private View nextButton;
    private ViewPager pager;
    private View pageControl;
    /**
     * Never null after onCreate; missing arguments become an empty array.
     */
    private String[] urls;

    public static PagingWebContentFragment newInstance(String title, String[] urls, String shareUrl, String htmlContent) {
        PagingWebContentFragment fragment = new PagingWebContentFragment();

        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putStringArray("urls", urls);
        arguments.putString("share_url", shareUrl);
        arguments.putString("html_content", htmlContent);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * The shared text is the title, a space, a newline, then the share URL.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String message = String.format(Locale.getDefault(), "%s \n%s",
                title, shareUrl);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.setType("text/plain");

        return shareIntent;
    }

    private void setupPages() {
        // With non-empty inline HTML the adapter reports one page, whatever the length of urls.
        WebPagerAdapter adapter = new WebPagerAdapter(getActivity(), urls, htmlContent);

        pager.setAdapter(adapter);

        // The navigation bar shows only when there are at least two URLs.
        pageControl.setVisibility(urls.length > 1 ? View.VISIBLE : View.GONE);

        String[] pageNumbers = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            // Labels are padded with spaces; for example, index 0 gives "   1 ".
            pageNumbers[i] = "   " + (i + 1) + " ";
        }

        PageNumberAdapter pageAdapter = new PageNumberAdapter(getActivity());
        pageAdapter.addAll(pageNumbers);
        pageSpinner.setAdapter(pageAdapter);

        updateNavButtons();
    }

    /**
     * INVISIBLE keeps the buttons' space in the layout; on the first page prev is hidden, on the
     * last page next is hidden, and with one page both are hidden.
     */
    public void updateNavButtons() {
        int currentItem = pager.getCurrentItem();
        prevButton.setVisibility(currentItem == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setVisibility(currentItem == urls.length - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // The title is applied only when the host is a MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setToolbarTitle(title);
        }

        // Placed here because it needs both the arguments from onCreate and the views from
        // onCreateView.
        setupPages();
    }

    @Override
    public void onClick(View v) {
        // Any id other than the two buttons returns early without refreshing the buttons.
        switch (v.getId()) {
            case R.id.btn_prev_page:
                int currentItem = pager.getCurrentItem();
                // Moves back only when not already on the first page.
                if (currentItem > 0) {
                    pager.setCurrentItem(currentItem - 1);
                }

                break;
            case R.id.btn_next_page:
                currentItem = pager.getCurrentItem();
                if (currentItem < urls.length) {
                    pager.setCurrentItem(currentItem + 1);
                }

                break;
            default:
                return;
        }

        updateNavButtons();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            urls = args.getStringArray("urls");
            shareUrl = args.getString("share_url");
            htmlContent = args.getString("html_content");
        }

        // Guarantees a non-null array for setupPages, updateNavButtons and onClick.
        if (urls == null) {
            urls = new String[0];
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.web_content, menu);
        MenuItem share = menu.findItem(R.id.action_share);

        // An empty or missing share URL hides the share item; otherwise the provider gets a
        // prepared text intent.
        if (TextUtils.isEmpty(shareUrl)) {
            share.setVisible(false);
        } else {
            // The cast expects the item's action provider to be a ShareActionProvider.
            ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(share);
            provider.setShareIntent(createShareIntent());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paging_web_content, container, false);

        pageControl = view.findViewById(R.id.page_control);
        prevButton = view.findViewById(R.id.btn_prev_page);
        nextButton = view.findViewById(R.id.btn_next_page);
        // The fragment itself handles both buttons in onClick.
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        pageSpinner = view.findViewById(R.id.page_spinner);
        pageSpinner.setOnItemSelectedListener(this);

        pager = view.findViewById(R.id.webview_pager);
        pager.addOnPageChangeListener(this);

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Detach the listener so the page change does not echo back to the spinner
        pager.removeOnPageChangeListener(this);
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(this);
        // Called directly because the detached page listener means onPageSelected does not refresh
        // the buttons for this move.
        updateNavButtons();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Detach the listener so the selection does not echo back to the pager
        pageSpinner.setOnItemSelectedListener(null);
        pageSpinner.setSelection(position);
        pageSpinner.setOnItemSelectedListener(this);
        updateNavButtons();
    }

    /**
     * Uses the app's spinner_page layout for the collapsed spinner and the platform drop-down
     * layout for the open list.
     */
    public static class PageNumberAdapter extends ArrayAdapter<String> {
        PageNumberAdapter(Context context) {
            super(context, R.layout.spinner_page);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
    }

    /**
     * Creates one WebView page per position on demand; the page view itself is the key object that
     * isViewFromObject compares against.
     */
    public static class WebPagerAdapter extends PagerAdapter {
        private String[] urls;
        private LayoutInflater inflater;
        private String htmlContent;

        WebPagerAdapter(Context context, String[] urls, String htmlContent) {
            inflater = LayoutInflater.from(context);
            this.urls = urls;
            this.htmlContent = htmlContent;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Inline HTML takes precedence; for example, three URLs plus non-empty HTML give a
            // count of 1.
            return !TextUtils.isEmpty(htmlContent) ? 1 : urls.length;
        }

        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public @NonNull Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.item_web_view, container, false);

            WebView webView = view.findViewById(R.id.web_view);
            final ProgressBar progressBar = view.findViewById(R.id.progress);

            WebSettings settings = webView.getSettings();

            // The wide viewport with overview mode fits the page width to the screen, and pinch
            // zoom works while the on-screen zoom buttons stay hidden.
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setLoadWithOverviewMode(true);

            // JavaScript and DOM storage are turned on for every page this adapter loads.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);

            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);

            // The progress bar shows while a page loads and hides when it finishes, including
            // later navigations inside the same WebView.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            webView.setWebChromeClient(new WebChromeClient());

            if (!TextUtils.isEmpty(htmlContent)) {
                // Inline HTML is loaded against a fixed base URL so relative references resolve
                // under it; the last argument is the history URL.
                webView.loadDataWithBaseURL("app://html/", htmlContent, "text/html", "utf-8", "/");
            } else {
                // position indexes urls directly; getCount keeps it below urls.length when no HTML
                // is set.
                webView.loadUrl(urls[position]);
            }

            // The page is added to the container here, and destroyItem removes it again.
            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Works because instantiateItem returns the page view itself as the key.
            return view == object;
        }
    }
}
