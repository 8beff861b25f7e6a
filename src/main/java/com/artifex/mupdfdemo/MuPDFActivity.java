package com.artifex.mupdfdemo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.artifex.mupdfdemo.custom.InteractiveData;
import com.artifex.mupdfdemo.custom.activity.SimpleWebView;
import com.artifex.mupdfdemo.custom.activity.WebViewActivity;
import com.artifex.mupdfdemo.custom.utils.DialogUtils;
import com.artifex.mupdfdemo.custom.view.onMuPDFScroll;
import com.artifex.mupdfdemo.texttospeech.InteractiveTextToSpeechActivity;
import com.artifex.mupdfdemo.texttospeech.TextInteractiveClickDialog;
import com.artifex.mupdfdemo.texttospeech.TextSpeechObject;

import java.util.ArrayList;

import my.fireworks.pdfinteractive.ui.PDFInteractiveActivity;

/**
 * The reader screen. It opens the PDF named by the intent's data through MuPDFCore and shows one
 * page at a time in a ViewPager, each page drawn into a Bitmap that fits the screen. The page's
 * interactive areas (pages.xml and the per-page HTML beside the book, found from the
 * settingFilePath extra) are laid over the page as tappable views. Subclasses hook in through
 * favPage, sharePage, updatePageNumView and muPDFScroll.
 */
public class MuPDFActivity extends FragmentActivity {
    /**
     * Set by the caller before every launch. The favPage extra is honoured only on the first
     * creation after that, so a recreated reader keeps the page it was on.
     */
    public static boolean firstTime;

    private static final int REQUEST_TEXT_TO_SPEECH = 2001;
    private static final String STATE_PAGE = "current_page";

    /**
     * Told when the user turns past the last page. Set by the subclass after super.onCreate, so it
     * may still be null.
     */
    protected onMuPDFScroll muPDFScroll;

    private MuPDFCore core;
    private ViewPager pager;
    private TextView pageNumberView;
    private boolean linkHighlight;
    private boolean pullingPastEnd = false;
    private MediaPlayer mediaPlayer;
    private InteractiveData playingAudio;
    private VideoView playingVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mupdf_activity);

        Intent intent = getIntent();
        linkHighlight = intent.getBooleanExtra("linkhighlight", false);
        // With idling disabled the screen stays on while the paper is open.
        if (!intent.getBooleanExtra("idleenabled", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The data is a plain absolute path (or a file:// URI); its path is the decrypted PDF.
        // The overlays are looked up from the encrypted file's path, whose book folder on the
        // chosen storage holds pages.xml.
        try {
            core = new MuPDFCore(this, intent.getData().getPath(), intent.getStringExtra("settingFilePath"));
        } catch (Exception e) {
            e.printStackTrace();
            core = null;
            new AlertDialog.Builder(this)
                    .setMessage(e.getMessage())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
            return;
        }

        // favPage is a 1-based page number, like the favourites it comes from.
        int startPage = 0;
        int favPage = intent.getIntExtra("favPage", -1);
        if (firstTime && favPage > 0) startPage = Math.min(favPage, core.countPages()) - 1;
        if (savedInstanceState != null) startPage = savedInstanceState.getInt(STATE_PAGE, startPage);
        firstTime = false;

        pageNumberView = findViewById(R.id.pageNumberView);
        pager = findViewById(R.id.pagerView);
        pager.setAdapter(new PageAdapter());
        pager.setCurrentItem(startPage, false);
        // Added after the first setCurrentItem, so the first page is announced by hand below.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                stopMedia();
                updatePageNumView(position);
                startAutoPlay(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A drag back towards the previous page reports an earlier position; a pull past
                // the last page keeps reporting the last page itself.
                if (position < core.countPages() - 1) pullingPastEnd = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    pullingPastEnd = pager.getCurrentItem() == core.countPages() - 1;
                } else if (state == ViewPager.SCROLL_STATE_IDLE && pullingPastEnd) {
                    pullingPastEnd = false;
                    reachedToEnd(pager.getCurrentItem());
                }
            }
        });

        findViewById(R.id.prevPageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() > 0) pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });
        findViewById(R.id.nextPageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page "next" means past the end.
                if (pager.getCurrentItem() < core.countPages() - 1) pager.setCurrentItem(pager.getCurrentItem() + 1);
                else reachedToEnd(pager.getCurrentItem());
            }
        });
        findViewById(R.id.favButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favPage(pager.getCurrentItem() + 1);
            }
        });
        findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePage(pager.getCurrentItem() + 1);
            }
        });

        updatePageNumView(startPage);
    }

    /**
     * The favourite button's action, with the 1-based page number. Subclasses store the
     * favourite.
     */
    public void favPage(int position) {
    }

    /**
     * The share button's action, with the 1-based page number. Subclasses share the page.
     */
    public void sharePage(int page) {
    }

    /**
     * Called with the 0-based index of the page shown, once when the reader opens and on every
     * page change.
     */
    public void updatePageNumView(int position) {
        if (pageNumberView != null && core != null) {
            pageNumberView.setText(getString(R.string.reader_page_number, position + 1, core.countPages()));
        }
    }

    private void reachedToEnd(int position) {
        if (muPDFScroll != null) muPDFScroll.onReachedToEnd(position);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pager != null) outState.putInt(STATE_PAGE, pager.getCurrentItem());
    }

    /**
     * Back goes through the rate-the-app prompt, which finishes the reader itself (at once when
     * it is not time to ask).
     */
    @Override
    public void onBackPressed() {
        DialogUtils.showDeveloperDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopMedia();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMedia();
        if (core != null) {
            core.onDestroy();
            core = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The article reader's "page view" answers with the 1-based page the article is on.
        if (requestCode == REQUEST_TEXT_TO_SPEECH && resultCode == RESULT_OK && data != null && pager != null) {
            int page = data.getIntExtra("switchToPage", 0);
            if (page > 0) pager.setCurrentItem(page - 1, false);
        }
    }

    /**
     * One view per page: the page image with its overlays on top, sized to fit the screen and
     * centred. A page view is tagged with its index.
     */
    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return core == null ? 0 : core.countPages();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = getLayoutInflater().inflate(R.layout.mupdf_page, container, false);
            page.setTag(position);
            drawPage(page, position);
            container.addView(page);
            // The page on screen may only now get its view (the first page, or a jump to a page
            // that was not next to the old one), so its media starts here.
            if (position == pager.getCurrentItem()) startAutoPlay(position);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View page = (View) object;
            if (playingVideo != null && playingVideo.getParent() == page.findViewById(R.id.pageOverlays)) stopMedia();
            ImageView image = page.findViewById(R.id.pageImage);
            Drawable drawable = image.getDrawable();
            image.setImageDrawable(null);
            if (drawable instanceof BitmapDrawable) ((BitmapDrawable) drawable).getBitmap().recycle();
            container.removeView(page);
        }
    }

    private void drawPage(View page, int position) {
        PointF size = core.getPageSize(position);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float scale = Math.min(metrics.widthPixels / size.x, metrics.heightPixels / size.y);
        int width = Math.max(1, (int) (size.x * scale));
        int height = Math.max(1, (int) (size.y * scale));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        MuPDFCore.Cookie cookie = core.new Cookie();
        core.drawPage(bitmap, position, width, height, 0, 0, width, height, cookie);
        cookie.destroy();

        View frame = page.findViewById(R.id.pageFrame);
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        params.width = width;
        params.height = height;
        frame.setLayoutParams(params);
        ((ImageView) page.findViewById(R.id.pageImage)).setImageBitmap(bitmap);

        addOverlays((ViewGroup) page.findViewById(R.id.pageOverlays), position, width, height, size);
    }

    /**
     * Overlay coordinates are in the page size pages.xml gives for the slide; without one they
     * are taken as PDF points. Overlays are keyed by 1-based page number.
     */
    private void addOverlays(ViewGroup layer, final int position, int width, int height, PointF pageSize) {
        Point dimension = null;
        try {
            dimension = core.getPageDimensions(position);
        } catch (IndexOutOfBoundsException e) {
            // pages.xml lists fewer slides than the PDF has pages
        }
        float scaleX = width / (dimension != null ? (float) dimension.x : pageSize.x);
        float scaleY = height / (dimension != null ? (float) dimension.y : pageSize.y);

        for (final InteractiveData data : core.getInteractive(position + 1)) {
            View view = null;
            if (data.getButtonSource() != null) {
                Bitmap button = BitmapFactory.decodeFile(data.getButtonSource());
                if (button != null) {
                    ImageView image = new ImageView(this);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    image.setImageBitmap(button);
                    view = image;
                }
            }
            if (view == null) {
                view = new View(this);
                if (linkHighlight) view.setBackgroundColor(0x332196F3);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    Math.round((data.getInterX2() - data.getInterX1()) * scaleX),
                    Math.round((data.getInterY2() - data.getInterY1()) * scaleY));
            params.leftMargin = Math.round(data.getInterX1() * scaleX);
            params.topMargin = Math.round(data.getInterY1() * scaleY);
            view.setTag(data);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInteractiveClick(v, data, position);
                }
            });
            layer.addView(view, params);
        }
    }

    /**
     * Acts on a tapped overlay by its type.
     */
    private void onInteractiveClick(View view, InteractiveData data, int position) {
        String type = data.getInterType();
        String url = data.getInterUrl();
        if (type.equalsIgnoreCase("a") || type.equalsIgnoreCase("webgallery") || type.equalsIgnoreCase("webform")) {
            // target="_blank" leaves the app for the browser; everything else stays in the
            // in-app web view.
            if (data.getOpenInBrowser()) {
                startOutside(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                Intent intent = new Intent(this, SimpleWebView.class);
                intent.putExtra(SimpleWebView.URL_KEY, url);
                startActivity(intent);
            }
        } else if (type.equalsIgnoreCase("youtube")) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.YOUTUBE_BUNDLE_KEY, url);
            startActivity(intent);
        } else if (type.equalsIgnoreCase("email")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + url));
            intent.putExtra(Intent.EXTRA_SUBJECT, data.getInterEmailSubject());
            startOutside(intent);
        } else if (type.equalsIgnoreCase("audio")) {
            // A second tap on the playing sound stops it.
            if (playingAudio == data) stopMedia();
            else playAudio(data);
        } else if (type.equalsIgnoreCase("video") || type.equalsIgnoreCase("wi")) {
            playVideo(view, data);
        } else if (type.equalsIgnoreCase("text")) {
            onHeadlineClick(data);
        }
    }

    /**
     * A headline goes where the user last chose in the headline dialog (PLAY_OPTION in the default
     * preferences): the audio reader for "PLAY", the article reader for "PAGEVIEW". Until a choice
     * is made the dialog asks.
     */
    private void onHeadlineClick(final InteractiveData data) {
        String playOption = PreferenceManager.getDefaultSharedPreferences(this).getString("PLAY_OPTION", "");
        if (playOption.equals("PLAY")) {
            openAudioReader(data.interactionId);
        } else if (playOption.equals("PAGEVIEW")) {
            openArticleReader(data);
        } else {
            new TextInteractiveClickDialog(this, data.interactionId, 0, new TextInteractiveClickDialog.Callbacks() {
                @Override
                public void onPlayPressed(int articleID) {
                    openAudioReader(String.valueOf(articleID));
                }

                @Override
                public void onPageviewPressed() {
                    openArticleReader(data);
                }

                @Override
                public void onListenPressed() {
                    openArticleReader(data);
                }
            }).show();
        }
    }

    private void openAudioReader(String articleId) {
        Intent intent = new Intent(this, PDFInteractiveActivity.class);
        intent.putExtra(PDFInteractiveActivity.MAGAZINE_ID, getIntent().getStringExtra("bookID"));
        intent.putExtra(PDFInteractiveActivity.ARTICLE_ID, articleId);
        startActivity(intent);
    }

    /**
     * Opens the article reader on the tapped headline's article. Every headline of the paper that
     * carries an article is handed over, in page order, so the reader can move between them; each
     * remembers its 1-based page for the reader's "page view".
     */
    private void openArticleReader(InteractiveData tapped) {
        if (tapped.getArticleText() == null) return;
        ArrayList<TextSpeechObject> articles = new ArrayList<>();
        int index = 0;
        String date = getIntent().getStringExtra("bookReleasedDate");
        for (int page = 1; page <= core.countPages(); page++) {
            for (InteractiveData data : core.getInteractive(page)) {
                if (!data.getInterType().equalsIgnoreCase("text") || data.getArticleText() == null) continue;
                if (data == tapped) index = articles.size();
                articles.add(new TextSpeechObject(data.interactionId, data.getArticleTitle(), data.getArticleSub(),
                        data.getArticleImage(), data.getArticleCaption(), data.getArticleText(),
                        data.getArticleShareUrl(), date, page));
            }
        }
        InteractiveTextToSpeechActivity.mTextSpeechObjects = articles;
        Intent intent = new Intent(this, InteractiveTextToSpeechActivity.class);
        intent.putExtra("textspeechobject_idx", index);
        startActivityForResult(intent, REQUEST_TEXT_TO_SPEECH);
    }

    private void startOutside(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.reader_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sound plays from the overlay's source file, looping when the overlay asks for it.
     */
    private void playAudio(InteractiveData data) {
        stopMedia();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(data.getInterUrl());
            mediaPlayer.setLooping(data.getIsLoop());
            mediaPlayer.prepare();
            mediaPlayer.start();
            playingAudio = data;
        } catch (Exception e) {
            e.printStackTrace();
            stopMedia();
        }
    }

    /**
     * Video plays in place, in a VideoView laid over the overlay's area with the standard media
     * controls. It is removed again when the page changes or the reader pauses.
     */
    private void playVideo(View overlay, InteractiveData data) {
        stopMedia();
        ViewGroup layer = (ViewGroup) overlay.getParent();
        VideoView video = new VideoView(this);
        video.setTag(data);
        layer.addView(video, new FrameLayout.LayoutParams((FrameLayout.LayoutParams) overlay.getLayoutParams()));
        MediaController controller = new MediaController(this);
        controller.setAnchorView(video);
        video.setMediaController(controller);
        video.setVideoPath(data.getInterUrl());
        video.start();
        playingVideo = video;
    }

    /**
     * Starts the sound and video overlays of the page on screen that ask to play by themselves.
     */
    private void startAutoPlay(int position) {
        View page = pager.findViewWithTag(position);
        if (page == null) return;
        ViewGroup layer = page.findViewById(R.id.pageOverlays);
        for (int i = 0; i < layer.getChildCount(); i++) {
            View view = layer.getChildAt(i);
            if (!(view.getTag() instanceof InteractiveData)) continue;
            InteractiveData data = (InteractiveData) view.getTag();
            if (!data.getIsAutoPlay()) continue;
            if (data.getInterType().equalsIgnoreCase("audio")) {
                playAudio(data);
                return;
            } else if (data.getInterType().equalsIgnoreCase("video") || data.getInterType().equalsIgnoreCase("wi")) {
                playVideo(view, data);
                return;
            }
        }
    }

    private void stopMedia() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingAudio = null;
        if (playingVideo != null) {
            playingVideo.stopPlayback();
            ((ViewGroup) playingVideo.getParent()).removeView(playingVideo);
            playingVideo = null;
        }
    }
}
