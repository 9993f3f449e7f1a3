/*
 * A debug panel layout that, once inflated, adds an extra debug layout as its child and makes
 * itself the click listener for its controls. The diffuse, specular and normal map checkboxes
 * start checked and pass their state to the matching GLESProxy flags, and the solve button calls
 * GLESProxy.solve.
 */
package com.belrera.a15puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.ConstraintLayout;

public class DebugView extends ConstraintLayout implements View.OnClickListener
{
    public DebugView(Context context) {
        super(context);
    }

    public DebugView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DebugView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * The extension is inflated with this view as parent but not attached, so it gets this
     * layout's parameters, and it is added before the findViewById calls so they can reach its
     * children.
     */
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The inflater comes from the main activity, not from this view's context.
        LayoutInflater inflater = (LayoutInflater)MainActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
        {
            m_debugViewExt = (ConstraintLayout)inflater.inflate(R.layout.debug_view_ext, this, false);
        }
        addView(m_debugViewExt);
        m_debugViewExt.setVisibility(View.VISIBLE);

        CheckBox useDiffMapCheckBox = findViewById(R.id.useDiffMapCheckBox);
        useDiffMapCheckBox.setChecked(true);
        useDiffMapCheckBox.setOnClickListener(this);

        CheckBox useSpecMapCheckBox = findViewById(R.id.useSpecMapCheckBox);
        useSpecMapCheckBox.setChecked(true);
        useSpecMapCheckBox.setOnClickListener(this);

        CheckBox useNormalMapCheckBox = findViewById(R.id.useNormalMapCheckBox);
        useNormalMapCheckBox.setChecked(true);
        useNormalMapCheckBox.setOnClickListener(this);

        findViewById(R.id.solveButton).setOnClickListener(this);

        findViewById(R.id.env1button).setOnClickListener(this);
        findViewById(R.id.env2button).setOnClickListener(this);
        findViewById(R.id.env3button).setOnClickListener(this);
        findViewById(R.id.env4button).setOnClickListener(this);
        findViewById(R.id.env5button).setOnClickListener(this);
        findViewById(R.id.env6button).setOnClickListener(this);
        findViewById(R.id.env7button).setOnClickListener(this);

        findViewById(R.id.envBWCheckBox).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // A checkbox toggles before its click listener runs, so isChecked already gives the new
        // state to pass on.
        if (v.getId() == R.id.useDiffMapCheckBox) {
            GLESProxy.setUseDiffuseMap(((CheckBox) v).isChecked());
        } else if (v.getId() == R.id.useSpecMapCheckBox) {
            GLESProxy.setUseMixMap(((CheckBox) v).isChecked());
        } else if (v.getId() == R.id.useNormalMapCheckBox) {
            GLESProxy.setUseNormalMap(((CheckBox) v).isChecked());
        } else if (v.getId() == R.id.solveButton) {
            GLESProxy.solve();
        }
    }

    /**
     * The inflated extension layout that holds the debug controls.
     */
    ConstraintLayout m_debugViewExt;
}
