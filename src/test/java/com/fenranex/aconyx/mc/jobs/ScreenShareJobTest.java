package com.fenranex.aconyx.mc.jobs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.desktopshare.DesktopShareEngine;
import com.belrazo.binder.desktopshare.DsProto.DsDataType;
import com.belrazo.binder.desktopshare.RenderModels;
import com.belrazo.meetsdk.screenshare.MonitorView;
import com.fenranex.aconyx.mc.AppTestBase;
import com.fenranex.aconyx.mc.controller.MCController;
import com.fenranex.aconyx.mc.view.fragments.LiveScreenShareFragment;
import com.fenranex.aconyx.mcf.screenshare.LiveMeetManager;
import com.fenranex.aconyx.mcf.screenshare.ScreenShareListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import dsstub.DsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** J42: a viewer joins a presenter's screen share and sees the frame the DS server sends. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShareJobTest extends AppTestBase {
    private static SSLContext saved;
    private static DsServer ds;

    @After
    public void stopDs() throws Exception {
        stopServing();
    }

    static void stopServing() throws Exception {
        // the SDK keeps its session for the process: leave it, as the next meeting must
        if (LiveMeetManager.getInst() != null && LiveMeetManager.getInst().isSessionInProgress()) LiveMeetManager.getInst().quitSession(null);
        idle();
        if (ds != null) ds.stop();
        ds = null;
        if (saved != null) SSLContext.setDefault(saved);
        System.clearProperty("mcstub.ds.port");
    }

    /** Serves a presenter's screen (left half red, right half blue) where the meeting core offers a share. */
    static DsServer serveScreen() throws Exception {
        // The DS client uses the default socket factory: trust the stand-ins' certificate.
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("mcstub.keystore"))) { k.load(in, "mcstub".toCharArray()); }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(k);
        SSLContext trust = SSLContext.getInstance("TLS");
        trust.init(null, tmf.getTrustManagers(), null);
        saved = SSLContext.getDefault();
        SSLContext.setDefault(trust);

        BufferedImage screen = halves(64, 48, Color.RED, Color.BLUE);
        String host = System.getProperty("mcstub.host", "localhost");
        ds = new DsServer(host, screen);
        System.setProperty("mcstub.ds.host", host);
        System.setProperty("mcstub.ds.port", String.valueOf(ds.getPort()));
        return ds;
    }

    /** Waits for the MonitorView under the view to show the served screen; fails on timeout. */
    static void assertScreenShown(View root) throws Exception {
        Bitmap frame = awaitFrame(root, f -> isColor(f.getPixel(48, 24), 0, 0, 255) && isColor(f.getPixel(8, 24), 255, 0, 0));
        assertNotNull("no MonitorView bitmap", frame);
        assertEquals("right half blue", true, isColor(frame.getPixel(48, 24), 0, 0, 255));
        assertEquals("left half red", true, isColor(frame.getPixel(8, 24), 255, 0, 0));
    }

    @Test
    public void viewerSeesSharedScreen() throws Exception {
        LiveScreenShareFragment f = watch();
        idle();

        assertScreenShown(f.getView());
        assertEquals("MDS meet42:tk_dr.adams", ds.auth);
    }

    /** Joins the served share as dr.adams and opens the viewer's fragment on it. */
    private LiveScreenShareFragment watch() throws Exception {
        serveScreen();
        final String[] joined = new String[1];
        MCController.getInstance().initScreenShare(true).joinScreenShare("meet42", "dr.adams", new ScreenShareListener() {
            public void onSuccess(String meetId) { joined[0] = meetId; }
            public void onFailure(String reason) { joined[0] = reason; }
        });
        idle();
        assertEquals("meet42", joined[0]);

        Bundle args = new Bundle();
        args.putString("PRESENTER_NAME", "Dr Adams");
        LiveScreenShareFragment f = new LiveScreenShareFragment();
        f.setArguments(args);
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    /** The presenter's screen grows (64x48 to 128x96) while a viewer watches: the viewer sees the whole new screen. */
    @Test
    public void viewerSeesPresenterScreenGrow() throws Exception {
        LiveScreenShareFragment f = watch();
        assertScreenShown(f.getView());

        ds.show(halves(128, 96, Color.YELLOW, Color.GREEN));
        Bitmap frame = awaitFrame(f.getView(), b -> b.getWidth() == 128 && isColor(b.getPixel(100, 80), 0, 255, 0)
                && isColor(b.getPixel(8, 80), 255, 255, 0));
        assertNotNull("no MonitorView bitmap", frame);
        assertEquals("the grown screen's width", 128, frame.getWidth());
        assertEquals("its lower right green", true, isColor(frame.getPixel(100, 80), 0, 255, 0));
        assertEquals("its lower left yellow", true, isColor(frame.getPixel(8, 80), 255, 255, 0));
    }

    /**
     * When the presenter stops, the viewer's engine is released as the SDK does it: it queues its leave request and
     * closes its socket, which may close between the request's check and its send. Many times over, so that in nearly
     * every run one request meets a socket that has just closed; nothing may be raised on the request's thread.
     */
    @Test
    public void viewerLeavesAsItsSocketCloses() throws Exception {
        serveScreen();
        final RenderModels.ServerInfo share = new RenderModels.ServerInfo();
        share.serverAddr = "wss://" + System.getProperty("mcstub.ds.host") + ":" + ds.getPort() + "/ds";
        share.dsId = "ds_meet42";
        share.token = "MDS meet42:tk_dr.adams";
        share.rosterId = "sessionid=roster_dr.adams";
        raisesNothing(() -> {
            for (int i = 1; i <= 150; i++) {
                final int joins = i;
                DesktopShareEngine.getInstance().joinShare(share, null);
                until("joined", () -> Collections.frequency(ds.received, DsDataType.DS_DATA_JOIN) == joins);
                DesktopShareEngine.release(null);
            }
            runFor(200);
        });
    }

    /** A screen of the given size, its left half one colour and its right half another. */
    private static BufferedImage halves(int width, int height, Color left, Color right) {
        BufferedImage screen = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = screen.getGraphics();
        g.setColor(left);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(right);
        g.fillRect(width / 2, 0, width / 2, height);
        return screen;
    }

    /** Waits up to 20 s for the MonitorView under the view to draw a frame that shows what is asked; returns the last frame it drew. */
    private static Bitmap awaitFrame(View root, java.util.function.Predicate<Bitmap> shown) throws Exception {
        Bitmap frame = null;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idleFor(100);
            MonitorView mv = find(root);
            if (mv != null) {
                Field b = MonitorView.class.getDeclaredField("bitmap");
                b.setAccessible(true);
                frame = (Bitmap) b.get(mv);
                if (frame != null && shown.test(frame)) break;
            }
        }
        return frame;
    }

    private static boolean isColor(int p, int r, int g, int b) {
        return Math.abs(((p >> 16) & 255) - r) < 40 && Math.abs(((p >> 8) & 255) - g) < 40 && Math.abs((p & 255) - b) < 40;
    }

    private static MonitorView find(View v) {
        if (v instanceof MonitorView) return (MonitorView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                MonitorView m = find(((ViewGroup) v).getChildAt(i));
                if (m != null) return m;
            }
        }
        return null;
    }
}
