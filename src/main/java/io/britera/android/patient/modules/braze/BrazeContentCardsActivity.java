/*
 * Hosts a content-cards screen. On creation it configures the activity, builds a BrazeManager from
 * the app graph and user session, and syncs the app's user. It then places a ContentCardsFragment
 * with a custom view-binding handler in the container. The manager is paused and resumed along
 * with the activity, and cards are refreshed on every resume. The header's back arrow triggers
 * normal back handling.
 */
package io.britera.android.patient.modules.braze;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import braze.BrazeManager;

import com.braze.ui.contentcards.ContentCardsFragment;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;

import di.AppGraph;

import databinding.ContentCardsBinding;
import databinding.ViewBindings;

import contentcards.ContentCardsViewBindingHandler;

import helpers.ActivityHelper;

public class BrazeContentCardsActivity extends AppCompatActivity {
    private BrazeManager brazeManager;
    private ContentCardsBinding binding;

    private void initBraze() {
        PatientApp app = PatientApp.getInstance();
        AppGraph appGraph = AppGraph.Instance;
        // The manager must exist before onResume calls it, which is why this runs from onCreate.
        this.brazeManager = new BrazeManager(this, appGraph, app.getUserSession());
        app.syncBrazeUser();
    }

    public static void launch(Context context) {
        // The intent carries no extras; the screen reads nothing from it.
        context.startActivity(new Intent(context, BrazeContentCardsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.configure(this);
        initBraze();
        this.binding = ContentCardsBinding.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.getRoot());

        // The back-button view inside the inflated root is bound on its own to reach its backArrow
        // child.
        ViewBindings.bind(this.binding.getRoot().findViewById(R.id.back_button)).backArrow
                .setOnClickListener(view -> this.onBackClicked(view));

        ContentCardsViewBindingHandler viewBindingHandler = new ContentCardsViewBindingHandler();
        ContentCardsFragment fragment = new ContentCardsFragment();
        fragment.setContentCardsViewBindingHandler(viewBindingHandler);
        // replace removes whatever fragment is already in the container, so a recreated activity
        // ends up with the new fragment rather than two.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.braze_content_container, fragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.brazeManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.brazeManager.resume();
        // Runs after resume on every return to the screen, including the first start after
        // onCreate.
        this.brazeManager.refreshContentCards();
    }

    private void onBackClicked(View view) {
        this.onBackPressed();
    }
}
