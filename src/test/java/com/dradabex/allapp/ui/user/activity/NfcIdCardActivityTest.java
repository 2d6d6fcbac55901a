/*
 * Runs the NFC ID-card screen and its bridge fragment under Robolectric, with the package manager
 * reporting NFC and the adapter shadow enabled. A test puts a card on the driver with
 * LotusCardDriver.placeCard, hands a mock tag to the adapter shadow, and then polls with waitFor
 * until the text views, a toast or the fragment's callback show the result. CardTag records every
 * command sent to the tag, and tearDown takes the card away, because the card is held statically
 * and would otherwise still be there in the next test.
 */
package com.dradabex.allapp.ui.user.activity;

import static com.dradabex.allapp.TestSupport.card;
import static com.dradabex.allapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.widget.TextView;

import cc.lotuscard.IIdCardCallback;
import cc.lotuscard.IdCardBean;
import cc.lotuscard.LotusCardDriver;

import com.dradabex.allapp.R;
import com.dradabex.allapp.TestSupport.CardTag;
import com.dradabex.allapp.ui.user.fragment.NfcIdCardBirdgeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CardTag.class)
public class NfcIdCardActivityTest {

    /**
     * Technology ids passed to Tag.createMockTag: NFC_A gives a tag with no NfcB, and NFC_B gives
     * an ID-card tag.
     */
    private static final int NFC_A = 1;
    private static final int NFC_B = 2;

    @Before
    public void setUp() {
        CardTag.replies.clear();
        CardTag.commands.clear();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    @After
    public void tearDown() {
        LotusCardDriver.placeCard(null);
    }

    private static Tag idCardTag() {
        Bundle extras = new Bundle();
        extras.putByteArray(NfcB.EXTRA_APPDATA, new byte[4]);
        // NfcB reads both of these extras when it is created from the tag, so a tag without them
        // could not be used as NfcB.
        extras.putByteArray(NfcB.EXTRA_PROTINFO, new byte[3]);
        return Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{NFC_B}, new Bundle[]{extras}, 0L);
    }

    private static void dispatch(Activity activity, Tag tag) {
        // Hands the tag to the default adapter's shadow as if the adapter had just discovered it.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(tag);
    }

    @Test
    public void tagIsReadIntoTheCardWidget() throws Exception {
        LotusCardDriver.placeCard(card("王五", "1", "01", "110101199001020033"));
        NfcIdCardActivity activity = Robolectric.buildActivity(NfcIdCardActivity.class).setup().get();

        dispatch(activity, idCardTag());

        TextView name = activity.findViewById(R.id.tv_name);
        // The read finishes some time after dispatch returns, so the test polls until the name
        // appears before it checks the other fields.
        waitFor(() -> "王五".equals(name.getText().toString()));
        assertEquals("110101199001020033", ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());
        // Exactly two commands reach the tag during a read; only their first bytes are checked.
        assertEquals(2, CardTag.commands.size());
        assertEquals(0x05, CardTag.commands.get(0)[0]);
        assertEquals(0x1D, CardTag.commands.get(1)[0]);
    }

    @Test
    public void failuresShowTheirText() throws Exception {
        NfcIdCardActivity activity = Robolectric.buildActivity(NfcIdCardActivity.class).setup().get();

        Bundle extras = new Bundle();
        // An NfcA-only tag gives the interrupted-read toast.
        dispatch(activity, Tag.createMockTag(new byte[]{1}, new int[]{NFC_A}, new Bundle[]{extras}, 0L));
        waitFor(() -> "读取卡片信息中断，请重新贴近卡片并保持".equals(ShadowToast.getTextOfLatestToast()));

        // No card is placed, so the read of a proper NfcB tag fails and shows the read-failure
        // toast instead.
        dispatch(activity, idCardTag());
        waitFor(() -> "读取身份证信息失败，请重新贴近卡片".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noAdapterOrNfcOffClosesTheScreen() {
        // With NFC off, setup shows a toast and finishes at once.
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
        NfcIdCardActivity off = Robolectric.buildActivity(NfcIdCardActivity.class).setup().get();
        assertEquals("请打开NFC设置后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(off.isFinishing());

        // With no NFC hardware, a different toast is shown and the screen finishes as well.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        NfcIdCardActivity none = Robolectric.buildActivity(NfcIdCardActivity.class).setup().get();
        assertEquals("不支持NFC功能", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void fragmentHandsTheCardToItsCallback() throws Exception {
        // Sex code "2" must come back from getGenderStr as the female string.
        LotusCardDriver.placeCard(card("赵六", "2", "01", "110101199001020044"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<IdCardBean> cards = new ArrayList<>();
        NfcIdCardBirdgeFragment fragment = new NfcIdCardBirdgeFragment();
        Bundle args = new Bundle();
        // The fragment is given a projectId argument, as the fragment is expected to read it.
        args.putString("projectId", "p-1");
        fragment.setArguments(args);
        fragment.setIdCardCallback(new IIdCardCallback() {
            @Override
            public void start() {
            }

            @Override
            public void handle(IdCardBean idCardBean) {
                cards.add(idCardBean);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        // commitNow attaches the fragment at once, so it is ready before the tag is dispatched.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        dispatch(host, idCardTag());

        waitFor(() -> cards.size() == 1);
        assertEquals("赵六", cards.get(0).getName());
        assertEquals("女", cards.get(0).getGenderStr());
        // The fragment's guide image being in the host's view tree shows that its layout was
        // inflated into the content view.
        assertTrue(host.findViewById(R.id.iv_guide) != null);
    }
}
