package com.ralrodor.name.photo.editor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.picker.ColorGridAdapter;
import app.ui.picker.ColorPickerFragment;
import app.ui.picker.FontFragment;
import app.ui.picker.FontGridAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Styled text entry: a text field with a live preview, a colour tab and a font tab. OK returns the
 * text, one colour per character, the font's asset path and the preview's size; started with a text
 * sticker's extras it edits that text.
 */
public class CustomiseText_Activity extends AppCompatActivity implements ColorGridAdapter.ColorSelectListener,
        ColorPickerFragment.ColorChangeListener, ColorPickerFragment.ColorPanelHost, FontGridAdapter.FontSelectListener {

    private EditText textInput;
    private TextView preview;
    /** One colour per character of the text, kept in step with every edit. */
    private ArrayList<Integer> colors = new ArrayList<>();
    /** Colour given to typed characters unless the multi-colour panel is on. */
    private int currentColor = Color.BLACK;
    private boolean multiColor;
    /**
     * -1 means that no grid cell is selected, as after a custom colour or multi-colour.
     */
    private int colorPosition = -1;
    private String fontPath;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customise_text_activity);
        textInput = findViewById(R.id.customise_text_input);
        preview = findViewById(R.id.customise_preview);

        final Fragment[] tabs = {new ColorPickerFragment(), new FontFragment()};
        final String[] titles = {getString(R.string.color_tab), getString(R.string.font_tab)};
        // The default font is the first of FontFragment's list, unless the extras name another.
        fontPath = ((FontFragment) tabs[1]).fontPaths[0];
        Intent intent = getIntent();
        if (intent.hasExtra("TEXT_STRING")) {
            // The tabs read FONT_NAME and COLOR_POSITION_IN_GRIDVIEW to highlight the cells in use.
            for (Fragment tab : tabs) tab.setArguments(intent.getExtras());
            // COLORS_LIST must hold one colour per character of TEXT_STRING, because showPreview
            // reads one colour per character.
            colors.addAll((ArrayList<Integer>) intent.getSerializableExtra("COLORS_LIST"));
            // Typed characters take the colour of the last character; an empty list keeps black.
            if (!colors.isEmpty()) currentColor = colors.get(colors.size() - 1);
            fontPath = intent.getStringExtra("FONT_NAME");
            colorPosition = intent.getIntExtra("COLOR_POSITION_IN_GRIDVIEW", -1);
            // Set before the watcher is added, so the colours come only from COLORS_LIST.
            textInput.setText(intent.getStringExtra("TEXT_STRING"));
        }
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The colours of replaced characters are dropped and the inserted ones get new
                // colours. E.g. replacing 2 characters at 1 with 3 removes entries 1..2, then adds
                // entries 1..3.
                colors.subList(start, start + before).clear();
                // In multi-colour an inserted character gets the hue of its index, and the
                // characters after it keep theirs.
                for (int i = start; i < start + count; i++) colors.add(i, multiColor ? panelColor(i) : currentColor);
                showPreview();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Applies the starting font to the preview before it is first shown.
        onFontSelected(fontPath);
        showPreview();

        ViewPager pager = findViewById(R.id.customise_pager);
        // getItem returns the fragments made above, so the arguments set on them reach the tabs.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.customise_tabs)).setupWithViewPager(pager);
        findViewById(R.id.customise_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.customise_ok).setOnClickListener(this::done);
    }

    private void showPreview() {
        SpannableString text = new SpannableString(textInput.getText().toString());
        for (int i = 0; i < text.length(); i++) {
            // Needs colors to be at least as long as the text; with fewer colours get() throws.
            text.setSpan(new ForegroundColorSpan(colors.get(i)), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        preview.setText(text);
    }

    private void done(View view) {
        String text = textInput.getText().toString();
        // Empty text is refused with a toast, and the screen stays open.
        if (text.length() == 0) {
            Toast.makeText(getApplicationContext(), "Please Enter Some Text", Toast.LENGTH_SHORT).show();
            return;
        }
        // Measured as the layout would, within the width of the screen, so the size fits the text now shown.
        preview.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.UNSPECIFIED);
        Intent data = new Intent();
        data.putExtra("ENTERED_TEXT", text);
        // The measured size of the preview in px, at the moment OK is pressed.
        data.putExtra("preview_tv_width", preview.getMeasuredWidth());
        data.putExtra("preview_tv_height", preview.getMeasuredHeight());
        data.putExtra("COLOR_POSITION_IN_GRIDVIEW", colorPosition);
        data.putExtra("typefaceForSticker_", fontPath);
        // An ArrayList is Serializable, so the whole list goes as a single extra.
        data.putExtra("COLORS_LIST", colors);
        setResult(RESULT_OK, data);
        finish();
    }

    /** A grid cell passes its colour resource and its position. */
    @Override
    public void onColorSelected(int color, int position) {
        colorPosition = position;
        // The grid passes a colour resource id, which is resolved to a colour here.
        setSingleColor(ContextCompat.getColor(this, color));
    }

    /** A colour from the custom colour dialog, which matches no grid cell. */
    @Override
    public void onColorChanged(int color) {
        colorPosition = -1;
        setSingleColor(color);
    }

    private void setSingleColor(int color) {
        multiColor = false;
        currentColor = color;
        // A single colour recolours the whole text, not only what is typed next.
        Collections.fill(colors, color);
        showPreview();
    }

    /** Multi-colour: every character gets its own colour, typed ones too. */
    @Override
    public void requestColorPanel() {
        multiColor = true;
        colorPosition = -1;
        // Characters already typed are recoloured by their position.
        for (int i = 0; i < colors.size(); i++) colors.set(i, panelColor(i));
        showPreview();
    }

    /** Hues 47 degrees apart: neighbouring characters always differ. */
    private static int panelColor(int index) {
        return Color.HSVToColor(new float[]{index * 47 % 360, 0.9f, 0.9f});
    }

    @Override
    public void onFontSelected(String fontName) {
        fontPath = fontName;
        // fontName is an asset path; createFromAsset throws if the asset is missing.
        preview.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
    }
}
