/*
 * Builds a quiz card of side-by-side picker wheels, one per reaction component, each filled with
 * figure views of the shared QuizSession's choices, and runs a countdown for the round.
 * onCreateView waits for the first layout. updateLayout then sizes the card, and layoutWheels
 * sizes and fills the wheels before refreshWheels sets their positions, highlights and timer. If
 * layout runs while no activity is attached, pendingLayout defers it to onAttach. setFigureSource
 * must be called before layout, and the session's counts and choices must match the yields it
 * supplies.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import ch.miledex.reactionflash.FigureView;
import ch.miledex.reactionflash.R;
import ch.miledex.reactionflash.ReactionCardFragment;
import ch.miledex.reactionflash.ReactionFlashApplication;

import app.drawing.Drawing;
import app.drawing.QuizSession;
import app.drawing.Reaction;

import com.william.imagepickerview.lib.WheelImageView;

import wheel.FigureAdapter;

import java.util.ArrayList;
import java.util.Random;

public class ReactionWheelFragment extends CardFragment implements Refreshable {

    // MARK: - Static
    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * Static handle to the quiz session. Choices, counts, selections, answers and timing all come
     * from it, so this state is not tied to the fragment's views.
     */
    private static final QuizSession reactionModel = QuizSession.instance();

    /**
     * Converts dp to pixels by display density without rounding, so 8dp at density 2.75 gives
     * 22.0.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // MARK: - Properties

    private View contentView;
    /**
     * Five wheel views found in the layout by layoutWheels. Only the first getComponentCount of
     * them are shown and filled.
     */
    private WheelImageView wheels[];
    private int correctColor;
    private int wrongColor;
    /**
     * Null whenever no countdown runs, which cancelTimer relies on.
     */
    private CountDownTimer timer;
    /**
     * Set when layout was requested before the fragment had a host; onAttach then replays it.
     */
    private boolean pendingLayout = false;
    /**
     * Becomes true once layoutWheels has given a wheel its adapter. refreshWheels does nothing
     * until then, and onCreateView clears the flag for each new set of views.
     */
    private boolean ready = false;
    private Reaction figureSource;

    // MARK: - Actions

    private void applyGradientBackground(final View view) {
        ShapeDrawable.ShaderFactory factory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                int[] colors = new int[] {
                        ColorResources.getColor(R.color.card_gradient_start),
                        ColorResources.getColor(R.color.card_gradient_center),
                        ColorResources.getColor(R.color.card_gradient_center),
                        ColorResources.getColor(R.color.card_gradient_center),
                        ColorResources.getColor(R.color.card_gradient_start)
                };
                float[] positions = new float[] { 0f, 0.25f, 0.5f, 0.75f, 1f };
                return new LinearGradient(0, 0, 0, view.getHeight(), colors, positions, Shader.TileMode.CLAMP);
            }
        };

        PaintDrawable shapeDrawable = new PaintDrawable();
        shapeDrawable.setShape(new RectShape());
        shapeDrawable.setShaderFactory(factory);

        // corner radius of 8dp
        float radius = ReactionWheelFragment.dpToPx(ReactionFlashApplication.getAppContext(), 8);
        shapeDrawable.setCornerRadius(radius);

        // appear as a child background drawable
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { shapeDrawable });
        view.setBackground(layerDrawable);
    }


    /**
     * Returns the parent fragment cast to ReactionCardFragment, or null when there is no parent;
     * the timer callbacks check for null.
     */
    public ReactionCardFragment getListener() {
        return (ReactionCardFragment) getParentFragment();
    }

    /**
     * Reads the figure view at option index component on wheel w. The cast holds because
     * layoutWheels fills each adapter only with FigureView instances.
     */
    public FigureView getFigure(int w, int component) {
        return (FigureView) wheels[w].getAdapter().getItem(component);
    }

    /**
     * Sizes every used wheel from the card's height and the reaction's yields, computes one scale
     * shared by all figures, fills each wheel's adapter and then refreshes. The colors are read
     * before the attachment check, so they are set even when layout is deferred.
     */
    public void layoutWheels() {

        int dividerColor = ColorResources.getColor(R.color.wheel_divider);
        correctColor = ColorResources.getColor(R.color.correct_item);
        wrongColor = ColorResources.getColor(R.color.wrong_item);

        if (getActivity() == null) {
            pendingLayout = true;
            return;
        }

        pendingLayout = false;

        // sizing
        float cardHeight = contentView.getLayoutParams().height;
        if (!(cardHeight > 0)) {
            cardHeight = contentView.getHeight();         // height of the wheel's card view if not fixed height
        }

        applyGradientBackground(contentView);

        float pct[] = figureSource.getYields();
        float wheel[] = new float[reactionModel.getComponentCount()];
        // Item height for every slot is cardHeight / (1 + 2·sin(π/4)), about cardHeight / 2.414. A
        // 600 px card gives round(248.5) = 249.
        float hexagon =Math.round(cardHeight / (float) (1 + 2 * Math.sin(Math.PI/4)));
        float widthAvail = contentView.getWidth();

        // retrieve wheels from view
        wheels = new WheelImageView[] {
                (WheelImageView) contentView.findViewById(R.id.wheel_1),
                (WheelImageView) contentView.findViewById(R.id.wheel_2),
                (WheelImageView) contentView.findViewById(R.id.wheel_3),
                (WheelImageView) contentView.findViewById(R.id.wheel_4),
                (WheelImageView) contentView.findViewById(R.id.wheel_5)
        };

        // hide what is not used
        for (int i = reactionModel.getComponentCount(); i < wheels.length; i++) {
            // Indices from getComponentCount up to the fifth wheel are hidden, so the session can
            // use at most five components.
            wheels[i].setVisibility(View.GONE);
        }

        // proportion
        for (int c = 0; c < reactionModel.getComponentCount(); c++) {
            // Each wheel's width is its yield's share of the available width, rounded down, so a
            // yield of 0.3 of 1000 px gives 300 px. The yields array needs one entry per
            // component.
            wheel[c] = (float) Math.floor(pct[c] * widthAvail);

            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) wheels[c].getLayoutParams();
            layout.width = (int) wheel[c];
            layout.height = (int) cardHeight;
        }

        // common scale at which every figure fits its slot on the wheel
        float scale = 100, wscale = 100, hscale = 100;
        // Takes the minimum, over every component and option, of slot width / start.x and of item
        // height / start.y, with 100 as the cap. Example: a 300 × 249 slot holding figures with
        // starts (150, 50) and (400, 100) gives wscale = min(2, 0.75) = 0.75 and hscale =
        // min(4.98, 2.49) = 2.49, so scale = 0.75.
        for (int c = 0; c < reactionModel.getComponentCount(); c++) {
            float width = wheel[c];
            for (int i = 0; i < reactionModel.getOptionCount(); i++) {
                PointF start = reactionModel.choices[c][i].getStart();
                wscale = Math.min(wscale, width/start.x);
                hscale = Math.min(hscale, hexagon/start.y);
            }
        }
        scale = Math.min(hscale, wscale);

        // fill wheels
        for (int c = 0; c < reactionModel.getComponentCount(); c++) {

            // Rebuilt on every layout pass, so a configuration change replaces each wheel's
            // figures with new views sized for the new slots.
            ArrayList<Object> figures = new ArrayList<>();

            float width = wheel[c];
            int w = (int) width;
            int wspec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
            int h = (int) hexagon;
            int hspec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);

            for (int i = 0; i < reactionModel.getOptionCount(); i++) {
                Drawing drawing = reactionModel.choices[c][i];

                // default scale of this figure
                PointF start = drawing.getStart();
                // cs is the scale that would fit this figure alone in its slot. For start (150,
                // 50) it is 2, and the relative scale becomes 0.75 / 2 = 0.375, so the figure ends
                // up drawn at the shared scale.
                float wcs = width / start.x;
                float hcs = hexagon / start.y;
                float cs = Math.min(wcs, hcs);

                // figure on the wheel
                FigureView figureView = new FigureView(getContext());
                // The view is not added to any parent here, so it gets exactly w × h through
                // explicit measure and layout before its figure and scale are set.
                figureView.measure(wspec, hspec);
                figureView.layout(0, 0, w, h);
                figureView.setFigure(drawing);
                figureView.setFigureScale(scale / cs);  // relative to the figure's default scale
                figures.add(figureView);
            }

            FigureAdapter adapter = new FigureAdapter(figures);
            adapter.setItemWidth(wheel[c]);
            adapter.setItemHeight(hexagon);

            // wheel
            wheels[c].setDividerColor(c == reactionModel.getComponentCount() - 1 ? Color.TRANSPARENT : dividerColor);
            wheels[c].setAdapter(adapter);

            // Set inside the loop, so with zero components ready stays false and refreshWheels
            // returns without touching the wheels.
            ready = true;
        }

        refreshWheels();

    }

    /**
     * Repaints the highlights, then shows the saved answers if the session has an attempt, or
     * scrambles the wheels if not. Finally it resumes the running round's countdown, or starts a
     * new round through restart.
     */
    public void refreshWheels() {

        if (!ready) {
            return;
        }

        updateWheelHighlights();

        // user input?
        if (reactionModel.hasAttempted()) {
            showAnswers();
        } else {
            randomizeWheels();
        }

        if (reactionModel.isRunning()) {
            startTimer();
        } else {
            restart();
        }
    }

    /**
     * Cancels the countdown and has the session store the remaining time, which startTimer later
     * passes on through getRemainingTime.
     */
    public void stopAnimation() {
        cancelTimer();
        reactionModel.saveRemainingTime();
    }

    public void startTimer() {
        // A layout pass after a configuration change starts the timer again: the old one goes.
        cancelTimer();
        reactionModel.resumeTimer();
        // Counts down the session's remaining milliseconds. Each tick goes to the parent card when
        // there is one, and the end of the countdown ends the round in onTimerFinished.
        timer = new CountDownTimer(reactionModel.getRemainingTime(), 466) {
            public void onTick(long milliseconds) {
                if (getListener() != null) {
                    getListener().showTimer(milliseconds);
                }
            }
            public void onFinish() {
                onTimerFinished();
            }
        }.start();
    }

    public void refresh() {
        stopAnimation();
    }

    /**
     * For each component, jumps to a random option, then picks a different random index and moves
     * there with the flag set to true. The do-while loop needs getOptionCount to be at least two
     * to find a different index.
     */
    public void randomizeWheels() {
        for (int i = 0; i < reactionModel.getComponentCount(); i++) {
            int selected = random.nextInt(reactionModel.getOptionCount());
            wheels[i].setCurrentItem(selected);
            int next;
            do {
                next = random.nextInt(reactionModel.getOptionCount());
            } while (next == selected);
            wheels[i].setCurrentItem(next, true);
        }
    }

    public void setFigureSource(Reaction reaction) {
        this.figureSource = reaction;
    }

    /**
     * Sizes the card from its parent's size. In portrait the card is half the parent's width tall,
     * and the leftover height is split into equal top and bottom margins; in landscape it takes
     * the full height with no margins. It does nothing without a context, and the card's layout
     * params must be margin params for the cast to succeed.
     */
    public void updateLayout() {
        if (getContext() == null) {
            return;
        }
        float width;
        float dpHeight;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            ViewGroup.LayoutParams lp = contentView.getLayoutParams();

            width = ((ViewGroup) contentView.getParent()).getWidth();
            float height = ((ViewGroup) contentView.getParent()).getHeight();

            // Example: a 1080 × 1800 parent gives a 540 px card, 1260 px left over, and 630 px
            // margins above and below.
            float cardHeight = width * 0.5f;
            float remainder = height - cardHeight;
            float split = remainder / 2f;
            dpHeight = cardHeight;
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dpHeight, getResources().getDisplayMetrics());
            lp.height = (int) dpHeight;
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) lp;
            int top = (int) split;
            margins.topMargin = top;
            margins.bottomMargin = top;
            contentView.setLayoutParams(lp);

        } else {

            ViewGroup.LayoutParams lp = contentView.getLayoutParams();

            width = ((ViewGroup) contentView.getParent()).getWidth();
            float height = ((ViewGroup) contentView.getParent()).getHeight();

            float cardHeight = height;
            dpHeight = cardHeight - 0;
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dpHeight, getResources().getDisplayMetrics());
            lp.height =  (int) dpHeight;

            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) lp;
            int top = 0;
            margins.topMargin = top;
            margins.bottomMargin = top;
            contentView.setLayoutParams(lp);

        }
        // Requests a new layout pass so the changed height and margins take effect.
        contentView.requestLayout();
    }

    /**
     * Moves each wheel to the selection stored in the session, with the animation flag false.
     */
    public void showAnswers() {
        for (int i = 0; i < reactionModel.getComponentCount(); i++) {
            wheels[i].setCurrentItem(reactionModel.selectedIndices[i], false);
        }
    }

    /**
     * Starts a new session round, tells the parent card the stage changed, then starts the
     * countdown.
     */
    public void restart() {
        reactionModel.start();
        getListener().onStageChanged();
        startTimer();
    }


    /**
     * Ends the round when the countdown runs out: it drops the timer, stops the session, and
     * notifies the parent card, if there is one, through onBarsChanged.
     */
    public void onTimerFinished() {
        cancelTimer();
        reactionModel.stop();
        if (getListener() != null) {
            getListener().onBarsChanged();
        }
    }

    /**
     * Can be called any number of times; once the timer is cleared, the null check makes later
     * calls do nothing.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Reads each used wheel's current option index and passes the array to the session's
     * checkAnswers. The wheels must already be built by layoutWheels.
     */
    public void saveState() {
        int[] selection = new int[reactionModel.getComponentCount()];
        for (int i = 0; i < reactionModel.getComponentCount(); i++) {
            selection[i] = wheels[i].getCurrentItem();
        }
        reactionModel.checkAnswers(selection);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Defers the resize to the next global layout, when the parent has its new size. The
        // listener removes itself, so it runs once per configuration change.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateLayout();
                layoutWheels();
            }
        });
    }

    /**
     * Resets every figure's highlightIndex to 0. Once the session has an attempt, the figure at
     * each wheel's selected index gets the correct or the wrong color, depending on whether that
     * index equals the correct one. Invalidating the wheel redraws it with the new colors.
     */
    public void updateWheelHighlights() {
        int index;
        for (int i = 0; i < reactionModel.getComponentCount(); i++) {
            for (int j = 0; j < reactionModel.getOptionCount(); j++) {
                FigureView view = getFigure(i, j);
                view.highlightIndex = 0;
                if (reactionModel.hasAttempted() &&
                        j == reactionModel.selectedIndices[i]) {
                    index = reactionModel.selectedIndices[i];
                    view.highlightIndex = index == reactionModel.correctIndices[i] ? correctColor: wrongColor;
                }
            }
            wheels[i].invalidate();
        }
    }

    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // Replays the layout that layoutWheels skipped because no activity was attached.
        if (pendingLayout) {
            updateLayout();
            layoutWheels();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fresh views mean there are no wheels yet, so both flags start cleared.
        pendingLayout = false;
        ready = false;
        contentView = inflater.inflate(R.layout.fragment_wheel, container, false);
        // Clips the card's children to its outline.
        contentView.setClipToOutline(true);
        // Waits for the first layout, so the parent and the card have real sizes before
        // updateLayout and layoutWheels read them.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateLayout();
                layoutWheels();
            }
        });
        return contentView;
    }
}
