/*
 * Concrete settings that keep every BaseSettings default, since both callbacks do nothing.
 */
package app.config2;

import android.content.Context;

import shortcut.ShortcutInfo;

/**
 * 默认配置，回调为空实现。
 */
public class DefaultSettings extends BaseSettings {
    @Override
    public void onAttach(Context context) {
    }

    @Override
    public void onConfigure(ShortcutInfo data) {
    }
}
