package dsstub;

import com.belrazo.binder.desktopshare.DsProto.*;
import com.google.protobuf.ByteString;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.CustomSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the desktop-share (DS) server at wss://host:port/ds: a presenter's screen made from
 * the image it is given, sent as sharing info, JPEG caches of 32x32 tiles and the blocks that place them.
 */
public class DsServer extends WebSocketServer {
    static final int TILE = 32, MONITOR = 1;
    volatile BufferedImage screen;
    /** The index in blocks of the first block of the screen now shown. */
    volatile int shown;
    volatile String dsId = "";
    final List<DsBlock> blocks = new ArrayList<>();
    final List<DsCache> caches = new ArrayList<>();
    final CountDownLatch started = new CountDownLatch(1);
    /** The Authorization header of the last viewer, e.g. "MDS conf:token". */
    public volatile String auth;
    /** The types of the requests received, in order. */
    public final List<DsDataType> received = new CopyOnWriteArrayList<>();

    /** Serves on host (port 0: any free one) with the TLS keystore mcstub.StubServer made. */
    public DsServer(String host, BufferedImage screen) throws Exception {
        super(new InetSocketAddress(host, 0));
        this.screen = screen;
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("mcstub.keystore"))) { k.load(in, "mcstub".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, "mcstub".toCharArray());
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        setWebSocketFactory(new CustomSSLWebSocketServerFactory(c, new String[]{"TLSv1.2"}, null));
        tile();
        start();
        started.await();
    }

    private void tile() throws Exception {
        for (int y = 0; y < screen.getHeight(); y += TILE) {
            for (int x = 0; x < screen.getWidth(); x += TILE) {
                int w = Math.min(TILE, screen.getWidth() - x), h = Math.min(TILE, screen.getHeight() - y), n = blocks.size() + 1;
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                BufferedImage part = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                part.getGraphics().drawImage(screen.getSubimage(x, y, w, h), 0, 0, null);
                ImageIO.write(part, "jpg", jpeg);
                caches.add(DsCache.newBuilder().setCacheIndex(n).setPduId(n).setData(DsCacheData.newBuilder()
                        .setType(DsCacheType.DS_CACHE_TYPE_JPEG).setDataSize(jpeg.size())
                        .setPayload(ByteString.copyFrom(jpeg.toByteArray())).build()).build());
                blocks.add(DsBlock.newBuilder().setBlockIndex(n - 1).setBlockPduId(n).setCacheIndex(n).setSize(n)
                        .setType(MONITOR).setPosition(MONITOR * 10000 + (y / TILE + 1) * 100 + x / TILE + 1)
                        .setBlockRect(rect(x, y, w, h)).build());
            }
        }
    }

    static DsRect rect(int x, int y, int w, int h) {
        return DsRect.newBuilder().setX(x).setY(y).setWidth(w).setHeight(h).build();
    }

    static DsData.Builder reply(DsDataType type, DsData req) {
        return DsData.newBuilder().setType(type).setCode(DsCode.DS_CODE_SUCCESS).setDsId(req.getDsId());
    }

    @Override
    public void onMessage(WebSocket c, ByteBuffer bytes) {
        byte[] b = new byte[bytes.remaining()];
        bytes.get(b);
        try {
            DsData req = DsData.parseFrom(b);
            received.add(req.getType());
            if (req.getType() == DsDataType.DS_DATA_JOIN) {
                dsId = req.getDsId();
                c.send(reply(DsDataType.DS_DATA_JOIN, req).build().toByteArray());
                sendScreen(c, req);
            } else if (req.getType() == DsDataType.DS_DATA_GET_CACHES) {
                DsData.Builder d = reply(DsDataType.DS_DATA_GET_CACHES, req);
                for (int i = 0; i < req.getBlocksCount(); i++) {
                    int n = (int) req.getBlocks(i).getCacheIndex();
                    if (n >= 1 && n <= caches.size()) d.addCaches(caches.get(n - 1)).addBlocks(blocks.get(n - 1));
                }
                c.send(d.build().toByteArray());
            } else if (req.getType() == DsDataType.DS_DATA_LEAVE) {
                c.send(reply(DsDataType.DS_DATA_LEAVE, req).build().toByteArray());
            }
            flush(this, c);
        } catch (Exception e) {
            e.printStackTrace();
            c.close();
        }
    }

    /** Sends the screen now shown, as sharing info and the blocks that place its tiles. */
    private void sendScreen(WebSocket c, DsData req) {
        DsRect r = rect(0, 0, screen.getWidth(), screen.getHeight());
        c.send(reply(DsDataType.DS_DATA_CREATE_SHARINGINFO, req).setSharingInfo(DsSharingInfo.newBuilder().setVersion(1)
                .setHasChanged(1).setScreenRect(r).addMonitors(DsMonitor.newBuilder().setId(MONITOR).setDepth(32)
                        .setFlags(0).setLabel("screen").setRect(r).build()).build()).build().toByteArray());
        DsData.Builder d = reply(DsDataType.DS_DATA_CREATE_BLOCKS, req);
        for (DsBlock k : blocks.subList(shown, blocks.size())) d.addBlocks(k);
        c.send(d.build().toByteArray());
    }

    /** The presenter's screen becomes next (its tiles get new cache indices): each viewer is sent it. */
    public void show(BufferedImage next) throws Exception {
        screen = next;
        shown = blocks.size();
        tile();
        DsData req = DsData.newBuilder().setDsId(dsId).build();
        for (WebSocket c : connections()) sendScreen(c, req);
        flush(this, connections().toArray(new WebSocket[0]));
    }

    @Override
    public void onOpen(WebSocket c, ClientHandshake h) {
        auth = h.getFieldValue("Authorization");
        flush(this, c); // the answer to the upgrade, queued just before
    }

    /**
     * Java-WebSocket 1.3.4's selector thread takes a connection's write interest away once it has
     * emptied its queue, also when the decoder thread has queued a frame meanwhile, which then
     * stays unsent: asks server s again until each connection's queue is written. On a thread of
     * its own: the decoder thread holds a read buffer of the selector's while it runs, and a
     * selector thread that waits for a buffer (to read a frame come meanwhile) writes nothing.
     */
    public static void flush(final WebSocketServer s, final WebSocket... cs) {
        new Thread(() -> {
            for (WebSocket c : cs) {
                while (c.isOpen() && !((WebSocketImpl) c).outQueue.isEmpty()) {
                    s.onWriteDemand(c);
                    LockSupport.parkNanos(1000000);
                }
            }
        }).start();
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onMessage(WebSocket c, String s) {
    }

    @Override
    public void onClose(WebSocket c, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket c, Exception e) {
        e.printStackTrace();
    }
}
