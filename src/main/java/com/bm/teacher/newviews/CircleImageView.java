/*
 * Clips the normal image drawing to the largest circle centred in the view, then, when a border
 * width is set, strokes a ring along the clip's edge.
 */
package com.bm.teacher.newviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bm.teacher.R;

/** An ImageView drawn as a circle, with an optional ring (border_width, border_color). */
public class CircleImageView extends ImageView {
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderPaint.setStrokeWidth(a.getDimension(R.styleable.CircleImageView_border_width, 0));
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		borderPaint.setStyle(Paint.Style.STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is the smaller half-side: a 100 by 60 view gets a circle of radius 30 at (50,
		// 30).
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		path.reset();
		path.addCircle(cx, cy, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		float w = borderPaint.getStrokeWidth();
		if (w > 0) {
			// A stroke is centred on its path, so drawing at r - w/2 keeps the whole ring inside
			// the circle: a width of 4 on radius 30 is drawn at radius 28.
			canvas.drawCircle(cx, cy, r - w / 2, borderPaint);
		}
	}
}
