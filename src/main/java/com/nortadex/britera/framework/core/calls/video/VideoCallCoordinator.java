/*
 * Runs a single video call from the permission check through to the feedback screen.
 * startVideoCall pushes a waiting screen and asks the API for conference metadata, with a time
 * limit. It then connects the call client using the returned token and room id, and registers
 * itself to receive the client's connected, participant-joined and ended callbacks. Every ending
 * goes through endVideoCall: it silences stream callbacks, disposes the pending start request,
 * posts an end request only when a call id is known, shows an alert chosen from the end reason,
 * and then opens feedback or reports completion to the delegate. The mutable fields callState,
 * callId, the delegate and the settings are shared across these steps, and both entry points
 * require a signed-in user with an auth token.
 */
package com.nortadex.britera.framework.core.calls.video;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import androidx.annotation.RequiresPermission;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.nortadex.lib.pacifysdk.R;
import com.nortadex.britera.framework.core.UserSession;
import com.nortadex.britera.framework.core.api.PermissionsRequiredException;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiRubyV3Exception;
import com.nortadex.britera.framework.core.api.rest.exception.RequestTimeoutException;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableSingleObserver;
import com.nortadex.britera.framework.core.calls.video.entity.EndVideoConferenceRequestBody;
import com.nortadex.britera.framework.core.calls.video.entity.EndVideoConferenceResponse;
import com.nortadex.britera.framework.core.calls.video.entity.StartVideoConferenceRequestBody;
import com.nortadex.britera.framework.core.calls.video.entity.StartVideoConferenceResponseMetadata;
import com.nortadex.britera.framework.core.calls.video.entity.VideoCallSettings;
import com.nortadex.britera.framework.core.calls.video.interactor.EndVideoConferenceUseCase;
import com.nortadex.britera.framework.core.calls.video.interactor.StartVideoConferenceUseCase;
import com.nortadex.britera.framework.core.calls.video.twilio.CallState;
import com.nortadex.britera.framework.core.calls.video.twilio.BriteraTwilioCallClient;
import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.manager.NetworkStatusManager;
import com.nortadex.britera.framework.core.model.DeviceInfo;
import com.nortadex.britera.framework.core.model.FeedbackEntity;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.TimeInterval;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;
import com.nortadex.britera.framework.core.ui.screen.FeedbackScreen;
import com.nortadex.britera.framework.core.ui.screen.VideoConferenceScreen;
import com.nortadex.britera.framework.core.ui.screen.WaitingScreen;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.EnumSet;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

import static com.nortadex.britera.framework.core.func.Preconditions.checkNotNull;
import static com.nortadex.britera.framework.core.func.Preconditions.checkState;

/**
 * Coordinates a video call: the Twilio video conference service, requests to the Britera API
 * and the screens shown along the way.
 */
public final class VideoCallCoordinator implements VideoCallClient.VideoCallDelegate {

    /**
     * Limit used by withTimeout for both the start and end requests. A request that takes longer
     * than 15 seconds fails with RequestTimeoutException.
     */
    private static final TimeInterval API_REQUEST_EXECUTION_TIMEOUT = TimeInterval.ofSeconds(15L);

    private final Context context;
    private final UserSession userSession;
    private final LanguageManager languageManager;
    private final UIRouter uiRouter;
    private final BriteraAppearance appearance;
    private final NetworkStatusManager networkStatusManager;
    /**
     * Bag that receives the start-request and end-request subscriptions. It is supplied by the
     * caller, and this class only adds to it.
     */
    private final CompositeDisposable rxDisposablesBag;
    private final BriteraHttpClient httpClient;
    /**
     * Taken from the HTTP client and used only to turn call statistics into a string for the
     * feedback data.
     */
    private final Gson gson;
    private final StartVideoConferenceUseCase startVideoConferenceUseCase;
    private final EndVideoConferenceUseCase endVideoConferenceUseCase;
    /**
     * Created here as the Twilio client. It receives this coordinator as its call delegate only
     * after a valid start response.
     */
    private final VideoCallClient videoCallClient;
    /**
     * Conference id from the start response. It is absent until launchAvConference sets it, and
     * its presence decides whether endVideoCall posts an end request to the API.
     */
    private Optional<String> callId;
    /**
     * Set by startVideoCall and notified through onCallStarted and onCallCompleted. Before the
     * first startVideoCall it is null.
     */
    private VideoCallDelegate videoCallDelegate;
    /**
     * Current step of the call, starting at Idle. Idle, Ending and Ended count as completed, so
     * endVideoCall returns early in those states.
     */
    private CallState callState;
    /**
     * Subscription of the start chain. It is disposed on every end, so a start response that
     * arrives late cannot launch a conference for a call that has already ended.
     */
    private Disposable ongoingVideoCallRequest;
    /**
     * Settings from the latest startVideoCall. When present, their provider role takes precedence
     * over the role type in the end response.
     */
    private Optional<VideoCallSettings> videoCallSettings = Optional.absent();

    public VideoCallCoordinator(
            Context context,
            BriteraAppearance appearance,
            UserSession userSession,
            LanguageManager languageManager,
            BriteraHttpClient httpClient,
            NetworkStatusManager networkStatusManager,
            CompositeDisposable rxDisposablesBag
    ) {

        // Every collaborator must be non-null. Passing null fails here, before any field is
        // assigned.
        checkNotNull(context);
        checkNotNull(userSession);
        checkNotNull(languageManager);
        checkNotNull(httpClient);
        checkNotNull(networkStatusManager);
        checkNotNull(rxDisposablesBag);
        checkNotNull(appearance);

        this.context = context;
        // The router is the shared UIRouter instance, not a constructor argument.
        this.uiRouter = UIRouter.Instance;
        this.userSession = userSession;
        this.appearance = appearance;
        this.rxDisposablesBag = rxDisposablesBag;
        this.languageManager = languageManager;
        // The call client is built here from the context and the network status manager, so it is
        // not injected.
        this.videoCallClient = new BriteraTwilioCallClient(context, networkStatusManager);
        this.networkStatusManager = networkStatusManager;
        this.callId = Optional.absent();
        this.callState = CallState.Idle;
        this.httpClient = httpClient;
        this.gson = httpClient.getGson();
        // Both use cases share the same HTTP client as the feedback screen.
        this.startVideoConferenceUseCase = new StartVideoConferenceUseCase(httpClient);
        this.endVideoConferenceUseCase = new EndVideoConferenceUseCase(httpClient);
    }

    private void ensureUserIsSignedIn() {
        // Fails through checkState when there is no user or the user has no auth token. Later code
        // calls get() on both without checking again.
        checkState(userSession.getUser().isPresent(), "User session has to have authenticated active user.");
        checkState(userSession.getUser().get().getAuthToken().isPresent(), "User has to be authenticated - empty auth token detected.");
    }

    /**
     * The annotation only documents the requirement. The method checks both permissions again at
     * runtime and reports the result to the delegate instead of throwing.
     */
    @RequiresPermission(allOf = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    })
    public void startVideoCall(
            final VideoCallSettings callSettings,
            final VideoCallDelegate videoCallDelegate
    ) {

        ensureUserIsSignedIn();

        // The delegate and settings are stored before the permission check so that a permission
        // failure can be reported. callId is reset so that an id from an earlier call never
        // reaches a new end request.
        this.videoCallDelegate = checkNotNull(videoCallDelegate);
        this.videoCallSettings = Optional.of(callSettings);
        this.callId = Optional.absent();

        // If either permission is missing, onCallCompleted receives a PermissionsRequiredException
        // and the method returns. No screen is shown and callState is left unchanged.
        if (!isPermissionGranter(Manifest.permission.CAMERA) || !isPermissionGranter(Manifest.permission.RECORD_AUDIO)) {
            this.videoCallDelegate.onCallCompleted(Optional.of(
                new PermissionsRequiredException(
                    String.format(
                        Locale.getDefault(),
                        "You have to grant permissions {%s; %s} to start a video call",
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                    )
                )
            ));
            return;
        }

        // goToWaitingForProviderScreen pushes the screen at once. The flatMap then runs on the
        // main thread: it moves to RequestingServer, tells the delegate the call started, and
        // sends the start request. Its result is also handled on the main thread.
        ongoingVideoCallRequest = goToWaitingForProviderScreen()
                .flatMap(new Function<WaitingScreen, SingleSource<StartVideoConferenceResponseMetadata>>() {
                    @Override
                    public SingleSource<StartVideoConferenceResponseMetadata> apply(WaitingScreen waitingScreen) throws Exception {
                        updateCallState(CallState.RequestingServer);
                        videoCallDelegate.onCallStarted();
                        // The token is present here because ensureUserIsSignedIn ran at the start
                        // of this method.
                        Token token = userSession.getUser().get().getAuthToken().get();
                        return startVideoCallApiRequest(token, callSettings);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new BriteraErrorAwareDisposableSingleObserver<StartVideoConferenceResponseMetadata>() {
                    @Override
                    public void onSuccess(StartVideoConferenceResponseMetadata conferenceResponse) {
                        // A response that is not valid ends the call with a generic error, so no
                        // conference is attempted.
                        if (conferenceResponse.isValid()) {
                            // The coordinator registers for client callbacks only now, so
                            // onConnectedToCall, onParticipantJoinedCall and onCallEnded reach it
                            // only for a conference it launched.
                            videoCallClient.setVideoCallDelegate(VideoCallCoordinator.this);
                            try {
                                // The connection timeout comes from the settings and is separate
                                // from the 15-second API request limit.
                                launchAvConference(conferenceResponse, callSettings.getConnectionTimeout());
                            } catch (Exception e) {
                                // An exception thrown while connecting ends the call as a pre-chat
                                // failure. For example, an IllegalArgumentException while the
                                // device is online becomes ErrorBeforeChat, and
                                // createAlertMessageByCallEndInfo then shows the camera error
                                // alert.
                                endVideoCallBeforeChat(e);
                            }
                        } else {
                            endVideoCallBeforeChat(new Exception("Could not start a conference - not valid conference request response."));
                        }
                    }

                    @Override
                    public void onBriteraError(BriteraApiException e) {
                        endVideoCallBeforeChat(e);
                    }

                    @Override
                    public void onUnknownError(Throwable e) {
                        endVideoCallBeforeChat(e);
                    }
                });

        // Added to the shared bag and also kept in ongoingVideoCallRequest, so it can be disposed
        // on its own when the call ends.
        addToDisposableBag(ongoingVideoCallRequest);
    }

    private boolean isPermissionGranter(String permission) {
        // Returns true only when the permission is reported as granted.
        return ContextCompat.checkSelfPermission(this.context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void endVideoCallBeforeChat(Throwable error) {
        // The reason is chosen when the failure happens: offline gives PoorNetworkBeforeChat,
        // otherwise ErrorBeforeChat. The error is attached in both cases and can decide the alert
        // shown later.
        endVideoCall(CallEndInfo.failedWithError(
                this.networkStatusManager.isOffline() ? CallEndReason.PoorNetworkBeforeChat : CallEndReason.ErrorBeforeChat, error)
        );
    }

    private void endCanceledVideoCall() {
        // Canceled produces no alert, so a cancelled call goes straight to completion or feedback.
        endVideoCall(CallEndInfo.failedWithReason(CallEndReason.Canceled));
    }

    /**
     * Ends the call, notifies the API if a call id is known, then shows an alert or the feedback screen.
     */
    public void endVideoCall(final CallEndInfo callEndInfo) {

        // Ending also needs the signed-in user, because the end request below reads the auth token
        // with get().
        ensureUserIsSignedIn();

        // This will ensure that we don't get any more callbacks from video call client after we have already ended the call.
        videoCallClient.setVideoCallStreamDelegate(VideoCallStreamDelegate.EMPTY);

        // Returns after the stream delegate has been cleared. This makes repeated ends, such as a
        // client onCallEnded after a cancel, and ends before any call started do nothing, and in
        // that case the delegate is not notified again.
        if (isCallCompleted()) {
            return;
        }

        // Disposing the start chain first keeps a pending start response from connecting after the
        // end request has been sent.
        cancelOngoingVideoCallRequest();

        // The end request, or an immediate result when there is no call id, is observed on the
        // main thread. Spinner and state changes wrap it, and the chain then waits for any alert
        // to be dismissed before choosing between the feedback screen and completion.
        addToDisposableBag(requestEndVideoCallIfNeeded(userSession.getUser().get().getAuthToken().get(), callEndInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // While cancelling from the waiting screen no spinner is shown. Every path
                        // still moves to Ending, which blocks further ends through
                        // isCallCompleted.
                        if (callState != CallState.CancelingCallFromWaitingScreen) {
                            uiRouter.showLoadingSpinner();
                        }
                        updateCallState(CallState.Ending);
                    }
                })
                .doOnEvent(new BiConsumer<FinishVideoCallEntity, Throwable>() {
                    @Override
                    public void accept(FinishVideoCallEntity finishVideoCallEntity, Throwable throwable) throws Exception {
                        // doOnEvent runs on success and on error, so the spinner is hidden and the
                        // state reaches Ended whichever way the request finishes.
                        uiRouter.hideLoadingSpinner();
                        updateCallState(CallState.Ended);
                    }
                })
                .flatMap(new Function<FinishVideoCallEntity, SingleSource<FinishVideoCallEntity>>() {
                    @Override
                    public SingleSource<FinishVideoCallEntity> apply(FinishVideoCallEntity finishVideoCallEntity) throws Exception {
                        return showAlertForReasonIfNeeded(finishVideoCallEntity, callEndInfo);
                    }
                })
                .subscribeWith(new DisposableSingleObserver<FinishVideoCallEntity>() {
                    @Override
                    public void onSuccess(FinishVideoCallEntity finishVideoCallEntity) {
                        // do not show feedback screen if call did not started or nobody answered
                        if (finishVideoCallEntity.getCallEndInfo().hasParticipantJoined()) {
                            moveToFeedbackScreen(finishVideoCallEntity);
                        } else {
                            // Without a joined participant, completion carries the error recorded
                            // in CallEndInfo, which may be absent.
                            videoCallDelegate.onCallCompleted(callEndInfo.getError());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures of the end request are replaced by onErrorReturnItem, so errors
                        // that arrive here come from other steps, such as building or showing the
                        // alert.
                        videoCallDelegate.onCallCompleted(Optional.fromNullable(e));
                    }
                }));
    }

    private void cancelOngoingVideoCallRequest() {
        // Null until startVideoCall has passed the permission check.
        if (ongoingVideoCallRequest != null) {
            ongoingVideoCallRequest.dispose();
        }
    }

    private void moveToFeedbackScreen(FinishVideoCallEntity finishVideoCallEntity) {
        // Replaces the current screen with the feedback screen. The delegate's onCallCompleted
        // fires only when feedback submission succeeds or fails, not when the screen opens.
        uiRouter.replaceAnimated(
                new FeedbackScreen(
                        finishVideoCallEntity.getFeedbackEntity(),
                        appearance,
                        userSession,
                        httpClient,
                        languageManager,
                        new FeedbackScreen.FeedbackSubmissionDelegate() {
                            @Override
                            public void onFeedbackSubmitted() {
                                videoCallDelegate.onCallCompleted(Optional.<Throwable>absent());
                            }

                            @Override
                            public void onFeedbackSubmissionError(Throwable e) {
                                videoCallDelegate.onCallCompleted(Optional.fromNullable(e));
                            }
                        }
                )
        );
    }

    private Single<FinishVideoCallEntity> showAlertForReasonIfNeeded(
            final FinishVideoCallEntity finishVideoCallEntity,
            final CallEndInfo callEndInfo
    ) {
        // The emitter succeeds only when alertConsumedAction runs: after the user dismisses the
        // alert, or at once when there is no alert. If the alert is never dismissed, the end chain
        // stays pending.
        return Single.create(new SingleOnSubscribe<FinishVideoCallEntity>() {
            @Override
            public void subscribe(final SingleEmitter<FinishVideoCallEntity> emitter) throws Exception {
                Action alertConsumedAction = new Action() {
                    @Override
                    public void run() {
                        emitter.onSuccess(finishVideoCallEntity);
                    }
                };

                // The alert is chosen at subscribe time, after the end request has finished.
                Optional<AlertMessage> alertMessageOptional = createAlertMessageByCallEndInfo(callEndInfo);

                if (alertMessageOptional.isPresent()) {
                    AlertMessage alertMessage = alertMessageOptional.get();
                    uiRouter.showAlert(
                            alertMessage.getTitle(),
                            alertMessage.getMessage(),
                            alertConsumedAction
                    );
                } else {
                    alertConsumedAction.run();
                }
            }
        });
    }

    private Optional<AlertMessage> createAlertMessageByCallEndInfo(CallEndInfo callEndInfo) {

        // Map camera error message to something more user friendly.
        if (isCameraErrorMessage(callEndInfo)) {
            return Optional.of(new AlertMessage(
                stringByResId(R.string.sorry),
                stringByResId(R.string.camera_error_message)
            ));
        }

        // Network reasons differ only in the message: PoorNetworkBeforeChat reports a dropped
        // connection, while PoorNetworkInChat reports a weak one.
        switch (callEndInfo.getReason()) {
            case PoorNetworkBeforeChat:
                return Optional.of(new AlertMessage(
                    stringByResId(R.string.sorry),
                    stringByResId(R.string.call_disconnected_because_your_network_connection)
                ));
            case PoorNetworkInChat:
                return Optional.of(new AlertMessage(
                    stringByResId(R.string.sorry),
                    stringByResId(R.string.sorry_internet_connection_is_not_strong)
                ));
            case ErrorBeforeChat:
            case ErrorInChat: {
                // An alert is produced only if the error converts to BriteraApiRubyV3Exception and
                // its error code has a user description. Otherwise no alert is shown.
                return callEndInfo.getError()
                        .toType(BriteraApiRubyV3Exception.class)
                        .flatMap(new Function1<BriteraApiRubyV3Exception, Optional<String>>() {
                            @Override
                            public Optional<String> call(BriteraApiRubyV3Exception briteraApiRubyV3Exception) {
                                return briteraApiRubyV3Exception.getErrorCode().getUserDescription(context);
                            }
                        })
                        .flatMap(new Function1<String, Optional<AlertMessage>>() {
                            @Override
                            public Optional<AlertMessage> call(String userMessage) {
                                return Optional.of(new AlertMessage(stringByResId(R.string.sorry), userMessage));
                            }
                        });
            }
            // A connection that timed out before anyone joined gets a generic cannot-connect
            // message.
            case TimeOutBeforeJoined: {
                return Optional.of(new AlertMessage(
                    stringByResId(R.string.sorry),
                        stringByResId(R.string.we_were_unable_to_connect)
                ));
            }
            // This is the only case with its own title. All other alerts use the shared sorry
            // title.
            case NoParticipant: {
                return Optional.of(new AlertMessage(
                        stringByResId(R.string.provider_unavailable_title),
                        stringByResId(R.string.provider_unavailable_message)
                ));
            }
            // Canceled and any reason not listed give no alert, and the chain continues straight
            // away.
            case Canceled:
            default:
                return Optional.absent();
        }
    }

    private static boolean isCameraErrorMessage(CallEndInfo callEndInfo) {
        // True only for ErrorBeforeChat with an IllegalArgumentException attached. An
        // IllegalArgumentException with any other reason, for example ErrorInChat, falls through
        // to the switch.
        return callEndInfo.getReason().equals(CallEndReason.ErrorBeforeChat)
            && callEndInfo.getError().isPresent()
            && callEndInfo.getError().get() instanceof IllegalArgumentException;
    }

    private Single<FinishVideoCallEntity> requestEndVideoCallIfNeeded(
        Token authToken,
        CallEndInfo callEndInfo
    ) {
        // Without a call id there is nothing to end on the server, so the result is built locally
        // with empty feedback. For example, a start request that timed out leaves callId absent
        // and takes this branch.
        return callId.isAbsent()
                ? Single.just(new FinishVideoCallEntity(callEndInfo, FeedbackEntity.empty()))
                : endVideoCallApiRequest(authToken, callEndInfo);
    }

    private Single<FinishVideoCallEntity> endVideoCallApiRequest(Token authToken, final CallEndInfo callEndInfo) {
        // The end request is sent with the call id and the end reason, under the same 15-second
        // limit as the start request.
        return withTimeout(endVideoConferenceUseCase.execute(
            new EndVideoConferenceRequestBody(authToken, callId.get(), callEndInfo.getReason())
        )).map(new Function<EndVideoConferenceResponse, FinishVideoCallEntity>() {
            @Override
            public FinishVideoCallEntity apply(EndVideoConferenceResponse endVideoConferenceResponse) throws Exception {
                // On success the feedback data combines provider details from the response with
                // this call's id and statistics.
                return new FinishVideoCallEntity(
                        callEndInfo,
                        toFeedbackEntity(callId.get(), endVideoConferenceResponse, callEndInfo)
                );
            }
        })
        .onErrorReturnItem(new FinishVideoCallEntity(
            callEndInfo, FeedbackEntity.ofCallIdWithCallStats(callId.orNull(),
            callEndInfo.getCallStatsGsonString(gson))
        ));
    }

    private FeedbackEntity toFeedbackEntity(String callIdValue, EndVideoConferenceResponse endVideoConferenceResponse, CallEndInfo callEndInfo) {
        // Statistics are serialized with the HTTP client's Gson, so they use the same JSON
        // settings as API requests.
        return FeedbackEntity.builder()
                .firstName(endVideoConferenceResponse.getFirstName())
                .lastName(endVideoConferenceResponse.getLastName())
                .providerProfilePictureUrl(endVideoConferenceResponse.getProviderProfilePictureUrl())
                .providerRole(getVideoCallProviderRole(endVideoConferenceResponse.getRoleType()))
                .state(endVideoConferenceResponse.getState())
                .callId(callIdValue)
                .callStatistics(callEndInfo.getCallStatsGsonString(gson))
                .build();
    }

    private User.ProviderRole getVideoCallProviderRole(final User.UserRoleType roleType) {
        // The role from the settings wins. The response's role type is used only when this
        // instance has never received settings.
        if (videoCallSettings.isPresent()) {
            return videoCallSettings.get().getProviderRole();
        } else {
            return new User.ProviderRole(roleType);
        }
    }

    private void launchAvConference(StartVideoConferenceResponseMetadata response, TimeInterval callConnectionTimeout) {
        // Does nothing when the response is not valid. The caller has already checked this, so the
        // check only guards direct use.
        if (response.isValid()) {
            updateCallState(CallState.Connecting);
            // Connection details of the conference come from the response metadata
            this.callId = response.getCallId();
            videoCallClient.connect(toVideoServiceMetadata(response), callConnectionTimeout);
        }
    }

    private VideoServiceMetadata toVideoServiceMetadata(StartVideoConferenceResponseMetadata response) {
        return VideoServiceMetadata.builder()
                .add("token", response.getTwilioTokenId().or(""))
                .add("room_id", response.getTwilioRoomId().or(""))
                .build();
    }

    // The waiting screen is pushed immediately, before the returned Single is subscribed.
    private Single<WaitingScreen> goToWaitingForProviderScreen() {
        // The state changes before the push, so updateMessageOnWaitingScreen only updates a
        // WaitingScreen that is already on top.
        updateCallState(CallState.ShowingWaitingView);
        // Single.just wraps the screen that has already been pushed. observeOn makes the following
        // flatMap, and therefore the start request setup, run on the main thread.
        return Single.just(
                uiRouter.push(
                    new WaitingScreen(
                            stringByResId(R.string.awaiting_provider_message),
                            appearance,
                            languageManager
                        , true,
                        new WaitingScreen.WaitingScreenDelegate() {
                            @Override
                            public void onCancelled() {
                                // The cancel button ends the call at once, without asking for
                                // confirmation.
                                cancelCallOnWaitingScreen();
                            }

                            @Override
                            public boolean onBackPressed() {
                                // Returning true consumes the back press, so the waiting screen
                                // stays up until the user confirms in the dialog.
                                showDoYouWantToHangupCallDialog();
                                return true;
                            }
                        }
                    )
                )
        ).observeOn(AndroidSchedulers.mainThread());
    }

    private void cancelCallOnWaitingScreen() {
        // Only states before the provider joins trigger a cancelled end here. In other states
        // the call ends through hangupCall on the client. With Idle, endVideoCall returns early
        // because the call counts as completed.
        if (EnumSet.of(CallState.Idle, CallState.ShowingWaitingView, CallState.RequestingServer, CallState.Connecting).contains(callState)) {
            cancelOngoingVideoCallRequest();
            endCanceledVideoCall();
        }

        // This is set after the cancelled end has started. hangupCall is then requested from the
        // client in every state.
        updateCallState(CallState.CancelingCallFromWaitingScreen);

        videoCallClient.hangupCall();
    }

    private void showDoYouWantToHangupCallDialog() {
        // The dialog is built by the router's callback, which supplies the builder.
        this.uiRouter.showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {
            @Override
            public Dialog call(AlertDialog.Builder input) {
                Dialog dialog = input
                    .setTitle(languageManager.getLocalizedString(R.string.question_hang_up))
                    .setMessage(languageManager.getLocalizedString(R.string.are_you_sure_you_want_to_hangup))
                    .setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming takes the same path as the waiting screen's cancel
                                // button.
                                cancelCallOnWaitingScreen();
                            }
                        }
                    )
                    .setNegativeButton(languageManager.getLocalizedString(R.string.cancel_button_title), null)
                    .create();

                // While the dialog is shown, the volume keys control the music stream.
                dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);

                return dialog;
            }
        });
    }

    /*
     * Make a request to the Conference Request API to obtain all of the necessary meta data for
     * the Twilio programmable video room.
     */
    private Single<StartVideoConferenceResponseMetadata> startVideoCallApiRequest(
        Token authToken,
        final VideoCallSettings videoCallSettings
    ) {
        // Device info records the network that is active at the moment the request is built,
        // together with the app version from the settings.
        final StartVideoConferenceRequestBody requestBody = new StartVideoConferenceRequestBody(
            authToken,
            videoCallSettings.getProviderRole(),
            videoCallSettings.getLanguage(),
            new DeviceInfo(networkStatusManager.getActiveNetworkInfo(), videoCallSettings.getAppVersionInfo())
        );

        return withTimeout(startVideoConferenceUseCase.execute(requestBody));
    }

    private <T> Single<T> withTimeout(Single<T> singleToTimeout) {
        // Example: with no reply after 15 seconds, RxJava emits TimeoutException, which is
        // replaced by a RequestTimeoutException wrapping it. Any other error passes through
        // unchanged.
        return singleToTimeout.timeout(
                API_REQUEST_EXECUTION_TIMEOUT.getValue(),
                API_REQUEST_EXECUTION_TIMEOUT.getTimeUnit()
        )
        .onErrorResumeNext(new Function<Throwable, SingleSource<? extends T>>() {
            @Override
            public SingleSource<? extends T> apply(Throwable throwable) throws Exception {
                return throwable instanceof TimeoutException
                        ? Single.<T>error(new RequestTimeoutException("Request failed by timeout", throwable))
                        : Single.<T>error(throwable);
            }
        });
    }

    @Override
    public void onConnectedToCall() {
        // The client has joined the room, but the provider has not joined yet.
        updateCallState(CallState.WaitingForProvider);
    }

    @Override
    public void onParticipantJoinedCall() {
        // The conference screen is pushed over the waiting screen, so later state changes no
        // longer update the waiting message.
        updateCallState(CallState.InProgress);
        uiRouter.push(new VideoConferenceScreen(videoCallClient));
    }

    @Override
    public void onCallEnded(CallEndInfo callEndInfo) {
        // Client-reported ends take the same path as local ends and are ignored once the call has
        // been completed.
        endVideoCall(callEndInfo);
    }

    private void updateCallState(CallState newCallState) {
        // Every state change also updates the waiting screen text, which keeps the message in step
        // with callState.
        this.callState = newCallState;
        updateMessageOnWaitingScreen(getCallStateDescription(newCallState));
    }

    private void updateMessageOnWaitingScreen(String callStateDescription) {
        // The update happens only when the top screen is a WaitingScreen. Other screens ignore
        // state changes.
        if (uiRouter.getCurrentScreen() instanceof WaitingScreen) {
            ((WaitingScreen) uiRouter.getCurrentScreen()).updateMessage(callStateDescription);
        }
    }

    private boolean isCallCompleted() {
        // Idle is included so an end request before any start is ignored.
        return EnumSet.of(CallState.Idle, CallState.Ending, CallState.Ended).contains(callState);
    }

    private void addToDisposableBag(Disposable disposable) {
        // The bag owns disposal of these subscriptions beyond the single dispose in
        // cancelOngoingVideoCallRequest.
        rxDisposablesBag.add(disposable);
    }

    private String getCallStateDescription(CallState callState) {
        // Each CallState maps to its own localized status message shown on the waiting screen.
        switch (callState) {
            case Idle:
                return this.languageManager.getLocalizedString(R.string.no_active_call);
            case ShowingWaitingView:
                return this.languageManager.getLocalizedString(R.string.preparing_ui);
            case RequestingServer:
                return this.languageManager.getLocalizedString(R.string.registering_call);
            case Connecting:
                return this.languageManager.getLocalizedString(R.string.connecting_call);
            case WaitingForProvider:
                return this.languageManager.getLocalizedString(R.string.awaiting_provider);
            case CancelingCallFromWaitingScreen:
                return this.languageManager.getLocalizedString(R.string.canceling_call);
            case InProgress:
                return this.languageManager.getLocalizedString(R.string.call_in_progress);
            case Ending:
                return this.languageManager.getLocalizedString(R.string.stopping_call);
            case Ended:
                return this.languageManager.getLocalizedString(R.string.call_stopped);
        }
        // Reached only for a value not listed above, which gives an empty message.
        return "";
    }

    /**
     * Shortcut for LanguageManager.getLocalizedString.
     */
    private String stringByResId(@StringRes int resId) {
        return this.languageManager.getLocalizedString(resId);
    }

    /**
     * Simple interface to be notified by the call process steps in advance.
     */
    public interface VideoCallDelegate {

        /* Called when the call is in the "starting" state, right
         * before the request to the video call API is made.
         */
        void onCallStarted();

        /**
         * Called when the whole call process is finished.
         * @param error is optional error description to let know what went wrong - sdk users may show it in any way they like.
         */
        void onCallCompleted(Optional<? extends Throwable> error);
    }

    /**
     * Title and message for one alert. A null title or message is read back as an empty string
     * through defaultString.
     */
    private static final class AlertMessage {
        private final String title;
        private final String message;

        private AlertMessage(final String title, final String message) {
            this.title = title;
            this.message = message;
        }

        public String getTitle() {
            return StringUtils.defaultString(title);
        }

        public String getMessage() {
            return StringUtils.defaultString(message);
        }
    }

    /**
     * Carries the end info together with the feedback data, from the end request to the final
     * choice between feedback and completion.
     */
    private static final class FinishVideoCallEntity {
        private final CallEndInfo callEndInfo;
        private final FeedbackEntity feedbackEntity;

        FinishVideoCallEntity(
            CallEndInfo callEndInfo,
            FeedbackEntity feedbackEntity)
        {
            this.callEndInfo = callEndInfo;
            this.feedbackEntity = feedbackEntity;
        }

        CallEndInfo getCallEndInfo() {
            return callEndInfo;
        }

        FeedbackEntity getFeedbackEntity() {
            return feedbackEntity;
        }
    }
}
