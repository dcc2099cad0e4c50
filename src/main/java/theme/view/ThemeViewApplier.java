package theme.view;

import android.view.View;

/**
 * Applies a look (a transform, colours ...) to one view.
 */
public interface ThemeViewApplier {

    void apply(View view);
}
