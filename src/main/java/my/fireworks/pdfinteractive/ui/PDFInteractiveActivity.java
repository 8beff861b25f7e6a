/*
 * Shows one magazine's articles as an interactive reader: each article gets its title, an optional
 * image, the full page image and a spotlight on its region, while its description is read aloud by
 * text-to-speech. Data comes from the Paper store keyed by magazine id, or from an API call whose
 * callback stores it and calls loadInteractions. loadInteractions builds the drawer's section list
 * and picks the starting article once, then setInteractions sets up the spotlight, the first
 * article and swipe handling. Buttons, swipes, drawer clicks and the end of speech all change
 * normalArticleIndex and then call setArticle, so that index and sectionIndex are the shared
 * cursor state.
 */
package my.fireworks.pdfinteractive.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.takusemba.spotlight.OnSpotlightStateChangedListener;
import com.takusemba.spotlight.Spotlight;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import my.fireworks.pdfinteractive.R;
import my.fireworks.pdfinteractive.adapters.SectionsAdapter;
import my.fireworks.pdfinteractive.listeners.MainDataSuccessCallBack;
import my.fireworks.pdfinteractive.listeners.OnSectionListener;
import my.fireworks.pdfinteractive.listeners.OnSwipeTouchListener;
import my.fireworks.pdfinteractive.model.ArticleItem;
import my.fireworks.pdfinteractive.model.SectionItem;
import my.fireworks.pdfinteractive.model.SectionNavigationItem;
import my.fireworks.pdfinteractive.model.articles.InteractionDetailsResponse;
import my.fireworks.pdfinteractive.network.calls.ArticlesAPI;
import my.fireworks.pdfinteractive.utils.ScreenshotDetectionDelegate;
import my.fireworks.pdfinteractive.utils.Utilities;
import my.fireworks.pdfinteractive.viewmodel.InteractiveViewModel;

public class PDFInteractiveActivity extends AppCompatActivity implements MainDataSuccessCallBack,
        View.OnClickListener,OnSectionListener, ScreenshotDetectionDelegate.ScreenshotDetectionListener  {

    private InteractiveViewModel interactiveViewModel;
    /**
     * Default used only when the intent has no MAGAZINE_ID; in that case nothing is read or
     * fetched, so loadInteractions stops at its null check.
     */
    private String magId = "1281" ;
    /**
     * Compared with each article's parent interaction id on the first load to choose the starting
     * article.
     */
    private String articleId = "" ;
    public static String ARTICLE_ID = "articleid";
    public static String MAGAZINE_ID = "magazineid";
    private TextToSpeech tts;
    private ImageView playPause,next,previous,pager;
    /**
     * Index into interactiveViewModel.getArticles(); it is also the spotlight target index,
     * because setAnimationCoordinates adds one target per article in the same order.
     */
    public int normalArticleIndex = 0;
    RelativeLayout layout_Main,spotlightOverlay ;
    /**
     * Magazine dimensions from the response, passed with the page dimensions to each article's
     * coordinate getters; they stay 0 until data is present.
     */
    private int serverHeight = 0 , serverWidth = 0 ;
    /**
     * Measured size of the pager view, taken in onWindowFocusChanged; loadInteractions falls back
     * to display metrics while either is still 0.
     */
    private int pageHeight = 0 , pageWidth = 0 ;



    private TextView titleAnim;
    private ImageView titleImage;
    private SharedPreferences preferences;
    private ConstraintLayout clSlide;
    private View iOverlay;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private RecyclerView rvSections;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private Spotlight spotlight ;
    /**
     * Index into getSections(), moved by vertical swipes; setInteractions resets it to 0 and
     * setArticle recomputes it from the shown article.
     */
    private int sectionIndex = 0 ;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Restricts the articleId search to the first loadInteractions call after onCreate, so later
     * focus changes rebuild the screen without moving the reader's position.
     */
    private boolean isFirstRun = true;

    private SeekBar sbr = null;
    private AudioManager aManager = null;

    /**
     * Flat drawer list in which each section contributes a header row followed by one row per
     * article; cleared and rebuilt on every loadInteractions call.
     */
    ArrayList<SectionNavigationItem> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstRun = true;
        // The layout must be set before init looks up views.
        setContentView(R.layout.activity_pdf_interactive);
        preferences = getSharedPreferences("toggles", MODE_PRIVATE);

        // Paper must be initialised before the Paper.book() calls below.
        Paper.init(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(PDFInteractiveActivity.this);

        init();

        if (getIntent().hasExtra(MAGAZINE_ID)) {
            magId = getIntent().getStringExtra(MAGAZINE_ID);
            articleId = getIntent().getStringExtra(ARTICLE_ID);
            //If articles data is already there then dont call API
            if (Paper.book().contains(magId)) {
                // The cached model is only assigned here; it is displayed later, when
                // onWindowFocusChanged calls loadInteractions.
                interactiveViewModel = Paper.book().read(magId);
            }
            else
            {
                // The result comes back through onMainDataSuccess, which stores it under its book
                // id and displays it.
                ArticlesAPI.Companion.getInstance().getArticles(this, magId, this);
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    private ScreenshotDetectionDelegate screenshotDetectionDelegate = new ScreenshotDetectionDelegate(this, this);

    /**
     * Counts calls in the "screenshot" preferences; the check reads the value before incrementing,
     * so FLAG_SECURE is set from the 12th call on (stored 11 > 10).
     */
    private void detectAndIncrementScreenshot() {
        SharedPreferences prefs = this.getSharedPreferences("screenshot", Context.MODE_PRIVATE);
        int screenshotCount = prefs.getInt("screenshotCount", 0);
        if(screenshotCount > 10) {

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        }
        SharedPreferences.Editor editor = prefs.edit();
        screenshotCount++;
        editor.putInt("screenshotCount", screenshotCount);
        editor.apply();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Releases the engine only while it is speaking; an idle engine is left for onDestroy or
        // the next textToSpeech call.
        if(tts != null && tts.isSpeaking())
        {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(tts != null)
        {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Looks up every view the rest of the activity uses, then runs the chain setupDrawer,
     * initVolumeControls, setNavigationViewListener.
     */
    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        toolbar_title.setText(getResources().getString(R.string.title_animations));
        spotlightOverlay = findViewById(R.id.spotlight_overlay);
        clSlide = findViewById(R.id.cl_slide);

        iOverlay = findViewById(R.id.v_intermediate_overlay);

        sbr = findViewById(R.id.volume_control);

        titleAnim = findViewById(R.id.tv_title);
        titleImage = findViewById(R.id.iv_title_image);
        pager = findViewById(R.id.pager);
        playPause = findViewById(R.id.iv_play_pause);
        next = findViewById(R.id.iv_next);
        previous = findViewById(R.id.iv_prev);
        layout_Main = findViewById(R.id.spotlight_overlay2);
        findViewById(R.id.iv_back).setOnClickListener(this);

        setupDrawer();

    }

    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        // The two zero arguments are the open and close description string ids.
        actionBarDrawerToggle = new ActionBarDrawerToggle(PDFInteractiveActivity.this, drawerLayout, 0, 0);
        navigationView = findViewById(R.id.nav_view);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // Forces right-to-left layout on the whole window.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Context.getColor exists from API 23; older devices go through Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getColor(R.color.white));
        }
        else
        {
            actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        }

        initVolumeControls();
    }
    private void initVolumeControls() {
        try {
            // Rotated 180 degrees, so the bar fills from the opposite side.
            sbr.setRotation(180);
            //initialize the AudioManager object
            aManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

            //Set the maximum value for the SeekBar
            sbr.setMax(aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            //Set the progress for the SeekBar
            sbr.setProgress(aManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            sbr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Runs on every progress change, including setProgress calls from code and
                    // from onKeyDown; flags 0 means no system volume UI is shown.
                    aManager.setStreamVolume(AudioManager.STREAM_MUSIC,i, 0);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Overrides the current volume read above; for example, a max of 15 gives progress 7,
            // and the listener immediately sets the music stream to 7.
            int v = aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2; //medium value
            sbr.setProgress(v);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        setNavigationViewListener();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Volume keys are consumed and routed through the seek bar, whose listener changes the
        // stream volume; setProgress keeps the value within 0..max, so presses at either end
        // change nothing.
        if(keycode == KeyEvent.KEYCODE_VOLUME_UP) {
            int temp = sbr.getProgress();
            sbr.setProgress(temp+1);
            return true;
        }
        else
        if(keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int temp = sbr.getProgress();
            sbr.setProgress(temp-1);
            return true;
        }
        return super.onKeyDown(keycode, e);
    }

    private void setNavigationViewListener() {
        // Puts the drawer above its siblings so it draws on top and receives touches.
        navigationView.bringToFront();
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Lets the toggle handle the home icon, which opens or closes the drawer.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMainDataSuccess(InteractionDetailsResponse articlesResp) {
        // A null response is ignored, so the screen stays without content.
        if(articlesResp != null) {
            //Write data to local storage
            interactiveViewModel = new InteractiveViewModel(articlesResp);
            Paper.book().write(interactiveViewModel.getBookId(), interactiveViewModel);
            loadInteractions();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs every time the window gains focus, after layout, so the pager has real sizes; each
        // time, the list, spotlight and current article are rebuilt.
        if (hasFocus) {
            pager = findViewById(R.id.pager);
            pageHeight = pager.getHeight();
        pageWidth = pager.getWidth();
        loadInteractions();
    }
}

    /**
     * Builds the section navigation list and shows the current article
     */
    private void loadInteractions() {
        // Without a response the server sizes stay 0.
        if(interactiveViewModel != null && interactiveViewModel.getInteractionDetailsResponse() != null) {
            serverHeight = interactiveViewModel.getInteractionDetailsResponse().getMagHeight();
            serverWidth = interactiveViewModel.getInteractionDetailsResponse().getMagWidth();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only fills sizes that are still 0, taking the pager's size if laid out and the screen
        // size otherwise.
        if(pageHeight == 0)
        {
            if(pager.getHeight() == 0)
            {
                pageHeight = metrics.heightPixels;
            }
            else {
                pageHeight = pager.getHeight();
            }
        }
        if(pageWidth == 0)
        {
            if(pager.getWidth() == 0)
            {
                pageWidth = metrics.widthPixels;
            }
            else {
                pageWidth = pager.getWidth();
            }
        }

        /**
         * Setup a simple list of items
         */

        int sectionCount  = 0;
        // The size work above runs even without data, but nothing else can proceed without a
        // model.
        if(interactiveViewModel == null) return;

        // Rebuild the navigation list from scratch
        list.clear();

        // For a section "A" with two articles, this adds a header row (title A, the first
        // article's id, header flag true, section number 0, count 2, page "0") and then a row for
        // each article; a section with no articles adds nothing and does not advance sectionCount.
        for(SectionItem item :  interactiveViewModel.getSections()) {

            int count = 0;

            for(ArticleItem aitem : item.getArticleItems()) {
                if(count == 0) {
                    count++;
                    list.add(new SectionNavigationItem(item.getSectionTitle(), aitem.getInteractionId(), true, sectionCount, item.getArticleItems().size(),"0"));
                    sectionCount++;

                }
                list.add(new SectionNavigationItem(aitem.getTitle(), aitem.getInteractionId(), false, 0,0,aitem.getPageNo()));
            }

        }

            ArrayList<ArticleItem> articles = interactiveViewModel.getArticles();
            /**
             * Now set articleIndex according to the articleID passed
             */
            for (int i = 0; isFirstRun && i < articles.size(); i++) {
                if (articles.get(i).getParentInteractionId().equals(this.articleId)) {
                    normalArticleIndex = i;
                    break;
                }
            }

        isFirstRun = false;
        // A new adapter is created on every rebuild, with this activity receiving header and item
        // clicks.
        SectionsAdapter adapter = new SectionsAdapter(this, list, this);
        rvSections = (RecyclerView) findViewById(R.id.rv_sections);
        rvSections.setLayoutManager(new LinearLayoutManager(this));

        rvSections.setAdapter(adapter);

        setInteractions();
    }
    /**
     * Returns true when the file exists under the app's external Downloads folder and was put into
     * the view, and false so the caller falls back to a URL via loadImage. Page images use
     * releaseDate/draft/bookId/pages/small/pageNo.JPG; title images use
     * releaseDate/draft/bookId/media/imageId.jpg.
     */
    private boolean loadImageFromLocal(ArticleItem articleItem, boolean isPager){
        String filePath;
        if(isPager)
        {

            // The analytics event is logged on every page-image attempt, whether or not the local
            // file exists.
            Bundle params = new Bundle();
            params.putString("page_number", articleItem.getPageNo());
            params.putString("item_list", "ePaper Viewer");
            params.putString("content_type", " ePaper");
            params.putString("item_name", interactiveViewModel.getInteractionDetailsResponse().getMagName() + "-" +interactiveViewModel.getReleaseDate());
            params.putString("item_id", interactiveViewModel.getBookId());
            params.putString("item_category", interactiveViewModel.getInteractionDetailsResponse().getMagName());
            params.putString("item_brand", "ePaper");

            mFirebaseAnalytics.logEvent("select_speech", params);
            filePath = interactiveViewModel.getReleaseDate() + "/draft/"
                    + interactiveViewModel.getBookId() + "/pages/small/"
                    + articleItem.getPageNo()+".JPG";

        }
        else
        {
            filePath = interactiveViewModel.getReleaseDate() + "/draft/"
                    + interactiveViewModel.getBookId() + "/media/"
                    + articleItem.getImageId() +".jpg";
        }

        File imgFile = new  File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), filePath);
        if(imgFile.exists()){
            // decodeFile gives null for an unreadable file; the view is then cleared but the
            // method still returns true, so no URL load follows.
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            if(isPager)
                pager.setImageBitmap(myBitmap);
            else {

                titleImage.setVisibility(View.VISIBLE);
                titleImage.setImageBitmap(myBitmap);
            }
            // Each successful local load rewrites the file in writeJsonToFile.
            writeJsonToFile();
            return true;
        }
        else {
            return false;
        }
    }


    // Writes a placeholder text into interactionjson.txt in the downloads folder
    private void writeJsonToFile() {
        try {
            // FileOutputStream truncates, so the file holds only the latest write; an IOException
            // is only logged.
            File interactionJson = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(),
                    "interactionjson.txt");
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(interactionJson.getAbsolutePath()));
            osw.write("blablabla");
            osw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the starting article. The spotlight is built before the emptiness check, and an empty
     * article list shows a toast and leaves the screen.
     */
    private void setInteractions()
    {

        // Targets use the page and server sizes that loadInteractions has just settled.
        setAnimationCoordinates(normalArticleIndex);
        if(interactiveViewModel.getArticles().size()>0) {
            Log.d("MC_", normalArticleIndex + " <--articleIndex");
            ArticleItem articleItem = interactiveViewModel.getArticles().get(normalArticleIndex);
            String htmlAsSpannedTitle = Html.fromHtml(articleItem.getTitle()).toString();
            Log.d("MC_", articleItem.getTitle());
            titleAnim.setText(htmlAsSpannedTitle);
            String htmlAsSpanned = Html.fromHtml(articleItem.getDescription()).toString();

            textToSpeech(htmlAsSpanned);
            // loadImage hides the view when the URL is empty.
            if (!loadImageFromLocal(articleItem, false))
                loadImage(titleImage, articleItem.getImageUrl());

            if (!loadImageFromLocal(articleItem, true))
                loadImage(pager, articleItem.getPageUrl());

            // Starts at 0 whatever article was chosen; vertical swipes move from here until
            // setArticle recomputes it.
            sectionIndex = 0;
        }
        else
        {
            Toast.makeText(this, getResources().getString(R.string.no_articles_found) + magId, Toast.LENGTH_LONG).show();
            onBackPressed();
        }

        // Listeners are reattached on every call, replacing the earlier ones.
        this.playPause.setOnClickListener(this);
        this.next.setOnClickListener(this);
        this.previous.setOnClickListener(this);
        //Overlay on top of whole window

        layout_Main.setOnTouchListener(new OnSwipeTouchListener(PDFInteractiveActivity.this) {
            public void onSwipeTop() {
                // Swipe up opens the first article of the next section; nothing happens at the
                // last section. It goes through onSectionHeaderClick, which also shows the section
                // title dialog.
                if(sectionIndex != interactiveViewModel.getSections().size() -1) {


                    sectionIndex += 1;
                    SectionItem item = interactiveViewModel.getSections().get(sectionIndex);

                    onSectionHeaderClick(item.getArticleItems().get(0).getInteractionId(), item.getSectionTitle(), sectionIndex, false);

                }
            }

            public void onSwipeBottom() {
                // Swipe down mirrors swipe up toward section 0, sliding in from the left.
                if(sectionIndex != 0) {


                    sectionIndex -= 1;

                    SectionItem item = interactiveViewModel.getSections().get(sectionIndex);
                    onSectionHeaderClick(item.getArticleItems().get(0).getInteractionId(), item.getSectionTitle(), sectionIndex,true);

                }
            }
            public void onSwipeRight() {
                // Horizontal swipes reuse the button logic: right means previous, left means next,
                // with the same bounds checks.
                PDFInteractiveActivity.this.onClick(previous);

            }

            public void onSwipeLeft() {
                PDFInteractiveActivity.this.onClick(next);


            }

        });
    }

    /**
     * normalArticleIndex must already be in range; every caller sets it first. fromLeft picks the
     * slide direction: true for a move back, false for a move forward.
     */
    private void setArticle(Boolean fromLeft)
    {
        Log.d("MC_index -->",String.valueOf(normalArticleIndex));
        ArticleItem articleItem = interactiveViewModel.getArticles().get(normalArticleIndex);
        String htmlAsSpannedTitle = Html.fromHtml(articleItem.getTitle()).toString();

        titleAnim.setText(htmlAsSpannedTitle);
        String htmlAsSpanned = Html.fromHtml(articleItem.getDescription()).toString();
        textToSpeech(htmlAsSpanned);

        /** For section index */
        String articleInteractionId =  articleItem.getInteractionId();

        // Recomputed from the article so that later vertical swipes move relative to its section.
        sectionIndex = interactiveViewModel.getSectionIndexFromArticleId(articleInteractionId);
        Log.d("MC_Sectionindex -->",String.valueOf(sectionIndex));

        // This case is only logged and changes no behaviour.
        if(sectionIndex == interactiveViewModel.getSections().size())
        {
            Log.d("MC_" , "This is last page -->" + sectionIndex);
        }

        // Hidden first so that an article without an image URL shows none; the local load or
        // loadImage makes it visible again.
        titleImage.setVisibility(View.GONE);
        if (!articleItem.getImageUrl().isEmpty()) {
            if (!loadImageFromLocal(articleItem, false))
                loadImage(titleImage, articleItem.getImageUrl());
        }
        if(fromLeft) {

            Animation slide = AnimationUtils.loadAnimation(PDFInteractiveActivity.this, R.anim.move_left_to_right);
            clSlide.startAnimation(slide);
        }
        else
        {

            Animation slide = AnimationUtils.loadAnimation(PDFInteractiveActivity.this, R.anim.move_right_to_left);
            clSlide.startAnimation(slide);
        }
        if (!loadImageFromLocal(articleItem, true))
            loadImage(pager, articleItem.getPageUrl());


        spotlightOverlay.setVisibility(View.GONE);
        iOverlay.setVisibility(View.VISIBLE);
        final int articleIndex  = normalArticleIndex;
        // A Handler created here is bound to the UI thread's looper, so the runnable may touch
        // views. If next is tapped twice within 500 ms, the first runnable sees a changed index
        // and does nothing, and only the second moves the spotlight.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Only show the spotlight if the article has not changed meanwhile
                if(articleIndex == normalArticleIndex) {
                    iOverlay.setVisibility(View.GONE);
                    spotlightOverlay.setVisibility(View.VISIBLE);
                    spotlight.goToTarget(normalArticleIndex);
                }
            }
        }, 500);


    }

    /**
     * Each call shuts down the previous engine and builds a new one. Speaking starts
     * asynchronously in onInit, which passes the captured text to initializeTts.
     */
    public void textToSpeech(String text)
    {

        if(tts!= null) {
            tts.stop();
            tts.shutdown();
        }
        tts = new TextToSpeech(PDFInteractiveActivity.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(tts != null) {
                    // With no engines installed, a toast is shown and nothing is spoken.
                    if(tts.getEngines().size() == 0){
                        Toast.makeText(PDFInteractiveActivity.this,"No Engines Installed",Toast.LENGTH_LONG).show();
                    } else{
                        if(status == TextToSpeech.SUCCESS){
                            initializeTts(text);

                        }
                    }
                }
            }
        });

        // "ttsDown" defaults to true; when it is stored as false, the new engine is stopped and
        // shut down right after construction.
        if(!preferences.getBoolean("ttsDown", true)) {
            tts.stop();
            tts.shutdown();
        }

        // The rate is stored as an int, defaulting to 0 when the key is missing, and passed on as
        // the speech rate.
        int i = preferences.getInt("speechRate", 0);
        tts.setSpeechRate(i);

    }

    /**
     * Runs from onInit on a successfully initialised engine. It registers an auto-advance
     * listener, sets US English and speaks the text with QUEUE_FLUSH, replacing anything queued.
     */
    private void initializeTts(String text) {


        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {

                // Utterance callbacks do not arrive on the UI thread, so the click is posted to
                // the main looper. Ending speech thus moves to the next article, and at the last
                // article onClick does nothing.
                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        next.performClick();
                    }
                };
                mainHandler.post(myRunnable);

            }

            @Override
            public void onError(String utteranceId) {

            }
        });


        //Set TTS language
        tts.setLanguage(Locale.US);


            // The random id is used only by the pre-Lollipop map; the newer call passes "1" as the
            // utterance id argument.
            String utteranceId = "" + new Random().nextInt() % 9999999;
        HashMap<String, String> myHashAlarm = new HashMap();
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + utteranceId);
            Bundle params = new Bundle();
            params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, getPackageName());


        // Text longer than the engine limit is cut to five characters under it; for example, a
        // limit of 4000 keeps the first 3995 characters.
        if(text.length() > TextToSpeech.getMaxSpeechInputLength())
        {
            text = text.substring(0, Math.min(text.length(), TextToSpeech.getMaxSpeechInputLength()-5));
            playPause.setImageResource(R.drawable.ic_pause_black);
            // API 21 and later use the Bundle overload; older versions use the HashMap one.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(text,TextToSpeech.QUEUE_FLUSH, params,"1");
            } else {
                tts.speak(text,TextToSpeech.QUEUE_FLUSH, myHashAlarm);
            }

        }
        else {
            playPause.setImageResource(R.drawable.ic_pause_black);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(text,TextToSpeech.QUEUE_FLUSH, params,"1");
            } else {
                tts.speak(text,TextToSpeech.QUEUE_FLUSH, myHashAlarm);
            }
        }
    }

    /**
     * An empty URL hides the view; otherwise Glide loads the bitmap, showing the placeholder while
     * loading and again if the load fails.
     */
    private void loadImage(ImageView imageView, String url)
    {
        if(url.isEmpty())
        {
            imageView.setVisibility(View.GONE);
            return;
        }

        imageView.setVisibility(View.VISIBLE);

        Glide.with(this)
                .setDefaultRequestOptions(
                        new RequestOptions()
                                .placeholder(R.drawable.speech_placeholder) // image placeholder
                                .error(R.drawable.speech_placeholder)
                ) // image that will be displayed if download fails
                .asBitmap()
                .load(url)
                .into(imageView);
    }

    /*
    This method is used to setup and start the spotlight overlay.
     */
    private void setAnimationCoordinates(int articleIndex) {
        // One target per article, in getArticles order, so target index equals article index; each
        // target gets the article's coordinates computed from the page and server sizes.
        ArrayList targets = new ArrayList<>();

        spotlight = Spotlight.with(spotlightOverlay, PDFInteractiveActivity.this);
        for (ArticleItem asgItem : interactiveViewModel.getArticles()) {
            targets.add(Utilities.INSTANCE.createTarget(this, asgItem.getX(pageWidth, serverWidth), asgItem.getY(pageHeight, serverHeight), asgItem.getH(pageHeight, serverHeight), asgItem.getW(pageWidth, serverWidth)));
        }
        spotlight
                .setOverlayColor(R.color.background)
                .setDuration(500L)
                .setAnimation(new DecelerateInterpolator(2f))
                .setTargets(targets)
                .setClosedOnTouchedOutside(true)
                .setOnSpotlightStateListener(new OnSpotlightStateChangedListener() {
                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onEnded() {
                    }
                });
        spotlight.start();
        // Article 0 keeps the start position. Any other index moves the spotlight to its own
        // target.
        if (articleIndex == 0)
            return;
        else
            spotlight.goToTarget(articleIndex);
    }

    /**
     * Previous at index 0 and next at the last index are ignored. Play/pause stops speech while it
     * is playing; otherwise it creates a new engine and reads the current description from the
     * start. When tts is null it does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_prev) {
            if (normalArticleIndex != 0) {
                normalArticleIndex -= 1;
                setArticle(true);

            }
        } else if (id == R.id.iv_next) {
            if(normalArticleIndex < interactiveViewModel.getArticles().size()-1) {
                normalArticleIndex += 1;

                setArticle(false);
            }
        } else if (id == R.id.iv_play_pause) {
            if (tts != null && tts.isSpeaking()) {
                playPause.setImageResource(R.drawable.ic_play_black);
                tts.stop();
            } else {
                if(tts != null) {
                    playPause.setImageResource(R.drawable.ic_pause_black);
                    textToSpeech(Html.fromHtml(interactiveViewModel.getArticles().get(normalArticleIndex).getDescription()).toString());
                }
            }
        }
    }

    @Override
    public void onSectionHeaderClick(String interactionId,String title,int pos,boolean fromLeft) {
        // The drawer closes without animation before the section title dialog appears.
        drawerLayout.closeDrawer(Gravity.START, false);
        Utilities.INSTANCE.showAlertDialog(PDFInteractiveActivity.this, title );

        sectionIndex = pos;

        // The article comes from the interaction id; setArticle then overwrites sectionIndex from
        // that article.
        normalArticleIndex = interactiveViewModel.getArticleIndexId(interactionId);

        setArticle(fromLeft);
    }

    @Override
    public void onSectionItemClick(String interactionId,int position) {
        drawerLayout.closeDrawer(Gravity.START, false);

        normalArticleIndex = interactiveViewModel.getArticleIndexId(interactionId);
        Log.d("MC_onSectionItemClick" , "" + normalArticleIndex);
        setArticle(false);

    }

    @Override
    public void onScreenCaptured(@NonNull String path) {
    }

    @Override
    public void onScreenCapturedWithDeniedPermission() {
    }
}
