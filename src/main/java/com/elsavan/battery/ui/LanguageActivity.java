/*
 * Lets the user choose the app language and restarts the UI to apply it. The default row clears
 * any app-set language through MultiLanguages. Each of the nine other rows is tagged with a
 * language code, labelled from LanguageUtil.languages, and sets the matching locale from
 * LanguageUtil.languageLocales when tapped. A code with no mapped locale falls back to
 * Locale.getDefault(). On success the choice ("default" or the code) is saved under "LANGUAGE",
 * all tracked activities are finished and MainActivity is started with FLAG_ACTIVITY_NEW_TASK.
 * When the library call returns false, nothing is saved and nothing restarts.
 */
package com.elsavan.battery.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hjq.language.MultiLanguages;
import com.elsavan.battery.MainActivity;
import com.elsavan.battery.R;
import com.elsavan.battery.base.BaseActivity;
import com.elsavan.battery.utils.AppManager;
import com.elsavan.battery.utils.LanguageUtil;
import com.elsavan.battery.utils.SpUtils;

import java.util.Locale;

public class LanguageActivity extends BaseActivity {

    @Override
    protected void initData() {
        TextView tv_1 = findViewById(R.id.tv_1);
        findViewById(R.id.tv_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean res = MultiLanguages.clearAppLanguage(getApplicationContext());
                if (res) {
                    SpUtils.getSp(getApplicationContext()).put("LANGUAGE", "default");
                    AppManager.getInstance().finishAllActivity();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
        TextView tv_2 = findViewById(R.id.tv_2);
        TextView tv_3 = findViewById(R.id.tv_3);
        TextView tv_4 = findViewById(R.id.tv_4);
        TextView tv_5 = findViewById(R.id.tv_5);
        TextView tv_6 = findViewById(R.id.tv_6);
        TextView tv_7 = findViewById(R.id.tv_7);
        TextView tv_8 = findViewById(R.id.tv_8);
        TextView tv_9 = findViewById(R.id.tv_9);
        // Each tag is used three times: as the key for the row label, as the key for the locale,
        // and as the value saved under "LANGUAGE".
        tv_1.setTag("en");
        tv_2.setTag("zh");
        tv_3.setTag("fr");
        tv_4.setTag("de");
        tv_5.setTag("be");
        tv_6.setTag("ru");
        tv_7.setTag("pt");
        tv_8.setTag("pl");
        tv_9.setTag("it");
        TextView[] textViews = {tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7, tv_8, tv_9};
        for (int i = 0; i < textViews.length; i++) {
            // The label comes from LanguageUtil.languages using the row's tag.
            textViews[i].setText(LanguageUtil.languages.get(textViews[i].getTag().toString()));
            // All rows share the same listener code, which tells rows apart only by the tapped
            // view's tag.
            textViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 切换应用内language
                    Locale locale = LanguageUtil.languageLocales.containsKey(v.getTag().toString()) ?
                            LanguageUtil.languageLocales.get(v.getTag().toString()) : Locale.getDefault();
                    boolean res = MultiLanguages.setAppLanguage(getApplicationContext(), locale);
                    if (res) {
                        // 保存language
                        SpUtils.getSp(getApplicationContext()).put("LANGUAGE",v.getTag().toString());
                        // Runs only after the locale was applied and saved, then relaunches
                        // MainActivity so screens are rebuilt under the new language.
                        AppManager.getInstance().finishAllActivity();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }

                }
            });
        }
    }

    @Override
    protected void initView() {
        onSetTitle(getString(R.string.device_language));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_language;
    }

}
