package org.easyweb.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.prisario.browser.autofill.activity.AutoFillSettingActivity;
import com.prisario.browser.autofill.activity.CreditCardActivity;
import com.prisario.browser.autofill.activity.CreditCardEditActivity;

import org.easyweb.browser.AppStart;
import org.easyweb.browser.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.browser.BrowserDatabase;
import app.entity.CreditCardEntity;

/** J33: a card added through the autofill screens lands in browser.db and shows in the list. */
@RunWith(RobolectricTestRunner.class)
public class AutoFillTest {

    private static CreditCardEntity stored(String name) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            for (CreditCardEntity card : BrowserDatabase.getInstance().getCreditCards()) {
                if (name.equals(card.getCreditCardName())) return card;
            }
            Thread.sleep(100);
            AppStart.idle();
        }
        return null;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppStart.open(type, intent).get();
    }

    @Test
    public void addedCardIsStoredAndListed() throws Exception {
        AppStart.launch();
        AutoFillSettingActivity setting = AppStart.open(AutoFillSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AutoFillSettingActivity.class)).get();
        setting.findViewById(R.id.setting_cards).performClick();
        CreditCardActivity list = next(setting, CreditCardActivity.class);
        list.findViewById(R.id.add_auto_fill).performClick();
        CreditCardEditActivity edit = next(list, CreditCardEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_card_number)).setText(" 4111 1111 1111 1111 ");
        ((EditText) edit.findViewById(R.id.et_cardholder)).setText("Card Holder J33");
        edit.findViewById(R.id.tv_save).performClick();

        CreditCardEntity card = stored("Card Holder J33");
        assertNotNull("no credit_card row", card);
        assertEquals("4111 1111 1111 1111", card.getCreditCardNumber());
        CreditCardActivity again = AppStart.open(CreditCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreditCardActivity.class)).get();
        AppStart.idle();
        assertNotNull("card not listed", AppStart.findText(again, card.getMaskedNumber()));
    }
}
