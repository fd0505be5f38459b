/*
 * Tests the recycling image views against an HTTP server on the loopback address, started fresh
 * for each test. The server counts every request in hits. Its slow path signals slowRequested on
 * arrival and waits on slowRelease, so a test can act while a download is still in progress. Loads
 * run on worker threads and post back to a paused main looper, which idleUntil keeps running until
 * a condition holds. The other tests cover resumed download, failed cache saves, pushFragment, the
 * foreground check and the theme toast.
 */
package com.mirotra.android.core.img.recycling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mirotra.android.core.img.recycling.view.AutoAttachRecyclingImageView;
import com.mirotra.android.core.img.recycling.view.RecyclingImageView;
import com.mirotra.android.core.network.FileHttpResponseHandler;
import com.mirotra.android.core.network.http.FileDownloader;
import com.mirotra.android.core.ui.activity.TerminalActivity;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.android.core.utils.cache.file.FileCacheProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The loading rules of the recycling image views, against a loopback server serving an 8x6 PNG:
 * /img/* answers the PNG, /missing/* answers 404, /slow/* answers the PNG once released. Also the
 * rules of the file download, the file cache and the screen helpers beside them.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingRulesTest {

	private HttpServer server;
	private ExecutorService serverThreads;
	private String base;
	private byte[] png;
	/**
	 * Counts requests on all three paths, so tests can tell a cache hit from a network fetch.
	 */
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Released by the slow handler once its request has arrived.
	 */
	private final CountDownLatch slowRequested = new CountDownLatch(1);
	/**
	 * Held closed until the test or tearDown releases it.
	 */
	private final CountDownLatch slowRelease = new CountDownLatch(1);
	private Context context;

	@Before
	public void setUp() throws IOException {
		// The image is left blank. Only its 8-pixel width is checked after decoding.
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		png = bytes.toByteArray();

		// Port 0 lets the system pick a free port. A backlog of 0 asks for the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/img/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				hits.incrementAndGet();
				send(exchange, 200, png);
			}
		});
		server.createContext("/missing/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				hits.incrementAndGet();
				// An empty body makes send use a response length of -1, so a 404 is sent with no
				// body.
				send(exchange, 404, new byte[0]);
			}
		});
		server.createContext("/slow/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				hits.incrementAndGet();
				// The signal comes before the wait, so the test knows the download has started.
				// After 10 s the handler answers anyway.
				slowRequested.countDown();
				try {
					slowRelease.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// shutdownNow in tearDown interrupts this thread, so the interrupt flag is set
					// again rather than lost.
					Thread.currentThread().interrupt();
				}
				send(exchange, 200, png);
			}
		});
		// A cached pool gives each exchange its own thread, so a blocked slow request does not
		// hold up other paths.
		serverThreads = Executors.newCachedThreadPool();
		server.setExecutor(serverThreads);
		server.start();
		// Uses the port actually bound, which is known only after the server starts.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Releases any slow handler still waiting before the server stops.
		slowRelease.countDown();
		server.stop(0);
		serverThreads.shutdownNow();
	}

	@Test
	public void urlLoadsIntoViewAndSecondLoadComesFromCache() {
		final AutoAttachRecyclingImageView first = new AutoAttachRecyclingImageView(context);
		first.loadImage(base + "/img/a.png");
		idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return first.getDrawable() instanceof BitmapDrawable;
			}
		});
		assertEquals(8, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
		// The first load must reach the server exactly once.
		assertEquals(1, hits.get());

		AutoAttachRecyclingImageView second = new AutoAttachRecyclingImageView(context);
		second.loadImage(base + "/img/a.png");
		// The second view has the bitmap right after loadImage returns, with no looper turn
		// needed. The check at hits shows that no request was made.
		assertTrue(second.getDrawable() instanceof BitmapDrawable);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, hits.get());
	}

	@Test
	public void nullUrlShowsPlaceholderAndRequestsNothing() throws InterruptedException {
		AutoAttachRecyclingImageView view = new AutoAttachRecyclingImageView(context);
		view.loadImage(null);
		// Leaves time for any worker thread to start a request before the count is checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.getDrawable() instanceof ColorDrawable);
		assertEquals(0, hits.get());
	}

	@Test
	public void failedDownloadKeepsPlaceholder() {
		final AtomicReference<Thread> failedOn = new AtomicReference<Thread>();
		AutoAttachRecyclingImageView view = new AutoAttachRecyclingImageView(context);
		// Options are null, so the view's defaults are used.
		view.loadImage(base + "/missing/b.png", null, new BaseImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, RecyclingImageView v, LoadOptions options, FailReason failReason) {
				failedOn.set(Thread.currentThread());
			}
		});
		idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return failedOn.get() != null;
			}
		});
		// The failure callback must arrive on the main thread.
		assertSame(Looper.getMainLooper().getThread(), failedOn.get());
		assertTrue(view.getDrawable() instanceof ColorDrawable);
		assertEquals(1, hits.get());
	}

	@Test
	public void setImageResourceCancelsPendingLoad() throws InterruptedException {
		final AtomicBoolean completed = new AtomicBoolean();
		final AtomicBoolean cancelled = new AtomicBoolean();
		AutoAttachRecyclingImageView view = new AutoAttachRecyclingImageView(context);
		view.loadImage(base + "/slow/c.png", null, new BaseImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, RecyclingImageView v, LoadOptions options, Drawable loadedImage, boolean syncFlag) {
				completed.set(true);
				super.onLoadingComplete(imageUri, v, options, loadedImage, syncFlag);
			}

			@Override
			public void onLoadingCancelled(String imageUri, RecyclingImageView v, LoadOptions options) {
				cancelled.set(true);
			}
		});
		// Waits until the request has reached the server, so the cancel below happens in the
		// middle of the download.
		assertTrue(slowRequested.await(10, TimeUnit.SECONDS));

		view.setImageResource(android.R.drawable.ic_delete);
		// Saved so the check at the end can show the late download did not replace it.
		Drawable shown = view.getDrawable();
		slowRelease.countDown();
		idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return cancelled.get();
			}
		});
		// After the cancel, extra time and a looper turn let any late completion post, so that
		// assertFalse is meaningful.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(completed.get());
		assertSame(shown, view.getDrawable());
	}

	@Test
	public void resumeThatTheServerIgnoresRewritesTheWholeFile() throws IOException {
		File file = new File(context.getCacheDir(), "resume.png");
		// A partial file holding the first 10 bytes of the PNG is resumed. The /img handler
		// ignores any range and sends the whole image with status 200. The file must equal the
		// PNG, not the 10 old bytes followed by a full copy.
		Files.write(file.toPath(), Arrays.copyOf(png, 10));
		FileDownloader.download(base + "/img/d.png", file.getPath(), new FileHttpResponseHandler(), null, true);
		assertArrayEquals(png, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void failedCacheSaveLeavesNoEntry() {
		FileCacheProvider cache = new FileCacheProvider(context, "rules", -1, -1, -1);
		// A treater whose saveCache returns false reports a failed save, after which key a must
		// not be found in the cache.
		cache.saveData("a", new FileCacheProvider.CacheTreater() {
			public boolean saveCache(OutputStream os) {
				return false;
			}

			public boolean getCache(InputStream is) {
				return false;
			}

			public void cacheError(int error) {
			}
		});
		assertFalse(cache.checkInFileCache("a"));

		// The stream gives 3 bytes and then throws. The partly written entry must not be left
		// behind.
		cache.saveData("b", new InputStream() {
			private int read;

			@Override
			public int read() throws IOException {
				if (read++ < 3)
					return 1;
				throw new IOException("connection reset");
			}
		});
		assertFalse(cache.checkInFileCache("b"));
	}

	@Test
	public void pushFragmentHandsTheArgumentsOn() {
		// TerminalActivity is started with a plain Fragment named in its fragment_class extra.
		FragmentActivity host = Robolectric.buildActivity(TerminalActivity.class, new Intent(context,
				TerminalActivity.class).putExtra("fragment_class", Fragment.class.getName())).setup().get();
		Bundle args = new Bundle();
		args.putString("id", "7");
		Methods.pushFragment(host, Fragment.class, args, true);
		// Commits the pushed transaction now, so findFragmentById sees the new fragment.
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals("7", host.getSupportFragmentManager().findFragmentById(android.R.id.content)
				.getArguments().getString("id"));
	}

	@Test
	public void thisAppInFrontCountsAsForeground() {
		// Under Robolectric the test app counts as being in front.
		assertTrue(Methods.isAppOnForceground(context));
	}

	@Test
	public void themeToast11ShowsItsMessage() {
		Methods.showThemeToast11("已保存", false, true);
		// The toast is shown through the main looper, so the looper is run before the latest toast
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		// The content type is set even on the 404 path.
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		// A length of -1 tells HttpServer there is no body; a positive length sends exactly that
		// many bytes.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Runs the paused main looper until the condition holds; the loads finish on worker threads */
	private static void idleUntil(BooleanSupplier condition) {
		// A 10 s deadline stops a load that never finishes from hanging the run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round runs the callbacks that worker threads posted to the main looper before
			// checking the condition again.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in 10 s");
			try {
				// A short sleep between rounds lets the worker threads move on.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
