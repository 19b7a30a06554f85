package com.pelrilin.zeens.widget.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelrilin.zeens.R;

public class CustomTextView extends TextView {

    // Contient la rotation que l'on souhaite appliquée
    private float rotation = 0;

    public CustomTextView(Context context) {
        super(context);
        commonInitialize(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInitialize(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        commonInitialize(context, attrs);
    }

    /**
     * Attribute index 0 of the CustomTextView styleable is read as degrees, defaulting to 0.
     */
    private void commonInitialize(Context context, AttributeSet attrs) {
        // Récupération du nombre de deg correspondant à la rotation voulu
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            setRotation(a.getFloat(0, 0));
            a.recycle();
        }

        // On applique la gravité
        setGravity(Gravity.FILL_VERTICAL | Gravity.CENTER_HORIZONTAL);

        // On force la couleur en blanc pleine opacité
        setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    /**
     * Permet d'appliquer une rotation au texte
     */
    @Override
    public void setRotation(float degree) {
        rotation = degree;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // On masque le composent le temps de le dessiner
        setVisibility(View.INVISIBLE);

        // On sauvegarde l'état du canvas
        canvas.save();

        // On applique la rotation au canvas
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);

        // On lance le rendu standard avec l'état courant
        super.onDraw(canvas);

        // On reset le canvas le texte ne sera plus pivoté
        // pour les autres dessins du Layout parent
        canvas.restore();

        // On rend visible le composant
        setVisibility(View.VISIBLE);
    }
}
