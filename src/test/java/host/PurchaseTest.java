package host;

import com.telvetec.izip.ui.HelpActivity;

import org.junit.Test;

import util.AppHelper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PurchaseTest extends AppTest {

    @Test
    public void onlyARecordedPurchaseMakesTheUserPremium() throws Exception {
        HelpActivity help = start(HelpActivity.class, null);
        assertFalse(AppHelper.isPremium(help));
        buyPremium();
        assertTrue(AppHelper.isPremium(help));
    }
}
