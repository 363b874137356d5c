/*
 * Receives drag, scale, press and release callbacks, each with the FigureView concerned.
 */
package app.ui;

import android.graphics.PointF;

import ch.miledex.reactionflash.FigureView;

public interface FigureDelegate {

    public void onDrag(FigureView figureView, float x, PointF point);

    public void onScale(FigureView figureView, float scale);

    public void onPress(FigureView figureView);

    public void onRelease(FigureView figureView);

}
