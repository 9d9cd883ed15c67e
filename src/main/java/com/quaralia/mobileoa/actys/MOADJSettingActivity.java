/*
 * Lets the user pick a pen width and one of three colours, starting from the values saved under
 * DJ_Write_Width and DJ_Write_Color. The seek bar and swatch clicks update the width and color
 * fields and redraw the preview through showPen; the right bar button saves both values and
 * returns them to the caller.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.storage.config.ConfigStore;

/**
 * 手写笔设置：笔宽1-10、笔色，保存后以"width"/"color"返回RESULT_OK
 */
public class MOADJSettingActivity extends MOABaseActivity {

    final int[] colors = {Color.rgb(0, 0, 0), Color.rgb(255, 0, 0), Color.rgb(0, 0, 255)};
    /**
     * Defaults used when nothing is saved: width 2 and black.
     */
    int width = 2;
    int color = colors[0];
    TextView tvWidth;
    View vColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_djsetting);
        getNbBar().setNBTitle("笔设置");
        getNbBar().nbRightText.setText("确定");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
        // An empty config value means nothing was saved yet; saved values are decimal strings
        // written by onNBRight, and a colour such as opaque black is stored as -16777216, which
        // parseInt reads back.
        if (!"".equals(ConfigStore.getConfigValue("DJ_Write_Width"))) {
            width = Integer.parseInt(ConfigStore.getConfigValue("DJ_Write_Width"));
        }
        if (!"".equals(ConfigStore.getConfigValue("DJ_Write_Color"))) {
            color = Integer.parseInt(ConfigStore.getConfigValue("DJ_Write_Color"));
        }
        tvWidth = (TextView) findViewById(R.id.tvWidth);
        vColor = findViewById(R.id.vColor);
        SeekBar sbWidth = (SeekBar) findViewById(R.id.sbWidth);
        // Progress is width minus one, so width 1 puts the thumb at 0 and width 10 at 9; the
        // listener adds the one back.
        sbWidth.setProgress(width - 1);
        sbWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                width = progress + 1;
                showPen();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        LinearLayout linColors = (LinearLayout) findViewById(R.id.linColors);
        for (final int c : colors) {
            View swatch = new View(this);
            // Zero width with weight 1 gives every swatch an equal share of the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(8, 0, 8, 0);
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = c;
                    showPen();
                }
            });
            linColors.addView(swatch, lp);
        }
        // Draws the preview once with the loaded values before any user change.
        showPen();
    }

    void showPen() {
        tvWidth.setText("笔宽: " + width);
        vColor.setBackgroundColor(color);
    }

    @Override
    public void onNBRight() {
        ConfigStore.setConfigValue("DJ_Write_Width", String.valueOf(width));
        ConfigStore.setConfigValue("DJ_Write_Color", String.valueOf(color));
        Intent intent = new Intent();
        intent.putExtra("width", width);
        intent.putExtra("color", color);
        setResult(RESULT_OK, intent);
        finish();
    }
}
