/*
 * Plays a video tutorial and, when it ends, fades in buttons to replay, create an account or log
 * in. Got-it and back both lead to quitTutorial, which opens the activity from the
 * OnTutorialFinishOpenPage extra given to start; login and create-account always open their own
 * screens. onCreate reads the extra, fetches the language manager and user session, binds views,
 * sets texts and attaches the video. onStart restarts playback from the beginning and onStop
 * pauses it. Create-account and login stay hidden when the session has an active user.
 */
package io.britera.android.patient.modules.tutorial;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.LanguageManager;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import io.britera.android.patient.model.PatientUserSession;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import io.britera.android.patient.modules.registration.PatientUserRegistrationActivity;

public final class PatientVideoTutorialActivity extends FragmentActivity {
    // region UI bindings
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.got_it_button)
    Button gotItButton;
    @BindView(R.id.create_account_button)
    Button createButton;
    @BindView(R.id.repeat_button)
    Button repeatButton;
    @BindView(R.id.buttons_container)
    ViewGroup buttonsContainerView;
    @BindView(R.id.login_button)
    TextView loginButton;
    // endregion

    // region Private fields
    private LanguageManager languageManager;
    private PatientUserSession userSession;
    /**
     * Stays LoginPage when the intent carries no extras.
     */
    private OnTutorialFinishOpenPage onFinishOpen = OnTutorialFinishOpenPage.LoginPage;
    // endregion

    // region Constructors
    public PatientVideoTutorialActivity() {
    }
    // endregion

    // region Public methods
    public static void start(Context fromContext, OnTutorialFinishOpenPage onFinishOpenPage) {
        Intent intent = new Intent(fromContext, PatientVideoTutorialActivity.class);
        // Passed as a Serializable extra that parseArguments casts back.
        intent.putExtra(OnTutorialFinishOpenPage.ON_FINISH_OPEN_KEY, onFinishOpenPage);

        fromContext.startActivity(intent);
    }
    // endregion

    // region UI callbacks
    @OnClick(R.id.got_it_button)
    void onGotItButtonTapped() {
        quitTutorial();
    }

    @OnClick(R.id.login_button)
    public void onSignInButtonClicked() {
        // Opens login regardless of onFinishOpen, then closes the tutorial.
        PatientLoginActivity.start(this);
        finish();
    }

    @OnClick(R.id.create_account_button)
    public void onCreateAccountButtonClicked() {
        PatientUserRegistrationActivity.start(this);
        finish();
    }

    @OnClick(R.id.repeat_button)
    public void onRepeatButtonClicked() {
        // Reuses the onStart path, so the buttons hide again until the next completion.
        startVideoTutorialPlayback();
    }
    // endregion End UI callbacks

    // region Dependency initialization
    private void obtainDependencies() {
        // Must run before initUi, which builds the button texts from languageManager; userSession
        // is read later, when playback completes.
        languageManager = PatientApp.getInstance().getLanguageManager();
        userSession = PatientApp.getInstance().getUserSession();
    }
    // endregion

    // region Lifecycle callbacks
    private void parseArguments() {
        if (getIntent().getExtras() != null) {
            OnTutorialFinishOpenPage onFinishOpenKey = (OnTutorialFinishOpenPage) getIntent().getExtras().get(OnTutorialFinishOpenPage.ON_FINISH_OPEN_KEY);
            // LoginPage is given as the fallback for a missing or null extra.
            onFinishOpen = Optional.fromNullable(onFinishOpenKey).or(OnTutorialFinishOpenPage.LoginPage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initUi needs both the bound views and languageManager, and
        // initVideoPlayer needs the bound videoView.
        parseArguments();
        obtainDependencies();
        setContentView(R.layout.video_tutorial_activity);
        ButterKnife.bind(this);
        initUi();
        initVideoPlayer();
    }

    private void initVideoPlayer() {
        Uri mUri = Uri.parse("android.resource://" + getPackageName() + "/2131623936");
        videoView.setVideoURI(mUri);
        // Runs each time playback reaches the end, including after a replay, and is the only place
        // that reveals the buttons.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showButtonsContainerAnimated();
            }
        });
    }

    private void initUi() {
        loginButton.setText(getLoginButtonTitle());
        repeatButton.setText(getRepeatVideoButtonTitle());
        // Visible from the start, so the tutorial can be left before the video ends.
        gotItButton.setVisibility(View.VISIBLE);
        // The buttons begin hidden and appear only from the completion listener.
        hideButtonsContainer();
    }

    private Spannable getLoginButtonTitle() {
        Spannable youHaveAnAccountSpan = new SpannableString(languageManager.getLocalizedString(R.string.already_have_account));
        // Each span covers its whole piece and is exclusive at both ends, so text appended after
        // it does not take its style; the login part is bold and 1.1 times the normal size.
        youHaveAnAccountSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, youHaveAnAccountSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable loginTextSpan = new SpannableString(languageManager.getLocalizedString(R.string.login_button_text));
        loginTextSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, loginTextSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginTextSpan.setSpan(new RelativeSizeSpan(1.1f), 0, loginTextSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The builder keeps each piece's spans, giving the account question, a space and then the
        // emphasised login text.
        return new SpannableStringBuilder()
                .append(youHaveAnAccountSpan)
                .append(" ")
                .append(loginTextSpan);
    }

    private String getRepeatVideoButtonTitle() {
        Typeface briteraFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf"); // We using repeat icon from fontawesome.
        // Sets the button's typeface as a side effect, so the icon string at the start of the
        // title draws from the font file in assets.
        repeatButton.setTypeface(briteraFont);

        // Produces the icon string and the localized replay text, joined by one space.
        return String.format("%s %s",
                languageManager.getLocalizedString(R.string.icon_repeat),
                languageManager.getLocalizedString(R.string.replay_intro));
    }

    private void hideButtonsContainer() {
        buttonsContainerView.setVisibility(View.GONE);
    }

    private void showButtonsContainerAnimated() {
        // With an active user, create-account and login are set INVISIBLE, which hides them yet
        // keeps their space in the layout.
        boolean isAuthorizedUser = userSession.hasActiveUser();

        buttonsContainerView.setVisibility(View.VISIBLE);
        repeatButton.setVisibility(View.VISIBLE);
        createButton.setVisibility(isAuthorizedUser ? View.INVISIBLE : View.VISIBLE);
        loginButton.setVisibility(isAuthorizedUser ? View.INVISIBLE : View.VISIBLE);

        // Fades the container from fully transparent to opaque over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(buttonsContainerView, View.ALPHA, 0f, 1f);
        long duration = 500;
        animator.setDuration(duration).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible, so coming back from the background
        // restarts the video from the beginning.
        startVideoTutorialPlayback();
    }

    private void startVideoTutorialPlayback() {
        // Hides buttons left visible by an earlier completion before the new run starts.
        hideButtonsContainer();
        // Seeking to 0 first makes start play from the beginning instead of resuming where onStop
        // paused.
        videoView.seekTo(0);
        videoView.start();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the video from playing while the activity is not visible; onStart later rewinds
        // it.
        videoView.pause();
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it leaves the tutorial the same way as the
        // got-it button.
        quitTutorial();
    }
    // endregion End lifecycle callbacks

    // region Private methods
    private void quitTutorial() {
        // The chosen activity starts before finish, so the tutorial does not remain on the back
        // stack.
        startActivity(new Intent(this, onFinishOpen.getAssociatedActivityClass()));
        finish();
    }
    // endregion
}
