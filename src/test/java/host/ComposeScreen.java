/*
 * Finds the Compose roots (views implementing RootForTest) in a view tree and in every other
 * window that WindowManagerGlobal knows, then walks their unmerged semantics trees. texts flattens
 * every node's text and content descriptions in tree order, for printing. click gathers the
 * clickable nodes whose combined text contains a string and runs the onClick action of the chosen
 * one. Both share roots and the per-node text reader, so a dialog opened in its own window is seen
 * as well as the activity's screen.
 */
package host;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/** Reads the Compose semantics of a view tree (and of open Compose dialogs): texts, and a click on a text. */
public final class ComposeScreen {

    /**
     * Static helpers only; there are no instances.
     */
    private ComposeScreen() {
    }

    /**
     * The texts come root by root, each tree in pre-order, and each node contributes only its own
     * texts.
     */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (SemanticsNode n : nodes(root)) out.addAll(texts(n));
        return out;
    }

    /** Clicks the first clickable node whose text (with its children's) contains [text]. */
    public static boolean click(View root, String text) {
        return click(root, text, 0);
    }

    /** Clicks the [n]th (from 0, in tree order) clickable node whose text contains [text]. */
    @SuppressWarnings("unchecked")
    public static boolean click(View root, String text, int n) {
        // Matches are gathered over all roots before choosing, so n counts across windows. For
        // example, if two matches are found, n = 1 clicks the second, while n = 2 returns false
        // without clicking anything.
        List<SemanticsNode> found = new ArrayList<>();
        for (RootForTest r : roots(root)) clickables(r.getSemanticsOwner().getUnmergedRootSemanticsNode(), text, found);
        if (found.size() <= n) return false;
        // The semantics key is generic, so its value must be cast to the onClick action type.
        AccessibilityAction<Function0<Boolean>> a =
                (AccessibilityAction<Function0<Boolean>>) found.get(n).getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        // The Boolean the action returns is ignored, so click reports true whenever a match
        // existed.
        a.getAction().invoke();
        return true;
    }

    private static void clickables(SemanticsNode node, String text, List<SemanticsNode> out) {
        SemanticsConfiguration config = node.getConfig();
        // The node's texts and those of all its descendants are joined with spaces, so a label
        // split over children still matches. For example, "Sign" and "in" join to "Sign in", which
        // contains "Sign in".
        if (config.contains(SemanticsActions.INSTANCE.getOnClick()) && String.join(" ", deepTexts(node)).contains(text)) {
            out.add(node);
            // Once a node matches, its subtree is not searched, so a matching button is counted
            // once and not again through its own label nodes; a clickable node that does not match
            // still has its children searched.
            return;
        }
        for (SemanticsNode c : node.getChildren()) clickables(c, text, out);
    }

    private static List<String> deepTexts(SemanticsNode node) {
        // The node's own texts come first, then each child's, recursively in pre-order.
        List<String> out = new ArrayList<>(texts(node));
        for (SemanticsNode c : node.getChildren()) out.addAll(deepTexts(c));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<String> texts(SemanticsNode node) {
        List<String> out = new ArrayList<>();
        SemanticsConfiguration config = node.getConfig();
        if (config.contains(SemanticsProperties.INSTANCE.getText())) {
            // Only the plain text of each annotated string is kept; styles and annotations are
            // dropped.
            for (AnnotatedString s : (List<AnnotatedString>) config.get(SemanticsProperties.INSTANCE.getText())) out.add(s.getText());
        }
        if (config.contains(SemanticsProperties.INSTANCE.getContentDescription())) {
            // Content descriptions come after the text, so an icon with only a description can
            // still be found and clicked.
            out.addAll((List<String>) config.get(SemanticsProperties.INSTANCE.getContentDescription()));
        }
        return out;
    }

    private static List<SemanticsNode> nodes(View root) {
        List<SemanticsNode> out = new ArrayList<>();
        // Every node is kept, not only those with text, so the later text pass sees the whole
        // tree.
        for (RootForTest r : roots(root)) collect(r.getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        return out;
    }

    private static void collect(SemanticsNode node, List<SemanticsNode> out) {
        out.add(node);
        for (SemanticsNode c : node.getChildren()) collect(c, out);
    }

    /** Compose roots under [root], plus those of other windows (Compose dialogs). */
    private static List<RootForTest> roots(View root) {
        List<RootForTest> out = new ArrayList<>();
        find(root, out);
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            // The given view's own window is skipped here because find already walked it from
            // root; a null root view is skipped too.
            if (v != null && v != root.getRootView()) find(v, out);
        }
        return out;
    }

    private static void find(View v, List<RootForTest> out) {
        // A root already in the list is not added twice, and the walk goes on below each root, so
        // roots nested inside it are collected as well.
        if (v instanceof RootForTest && !out.contains(v)) out.add((RootForTest) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
