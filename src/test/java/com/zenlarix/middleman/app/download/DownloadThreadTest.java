/*
 * Runs DownloadThread.run on the test thread against a MockWebServer, so every callback has fired
 * before the asserts. Each run(...) queues one reply with a slice of 6000 seeded random bytes and
 * downloads a byte range. It checks the Range header that was sent, sums the progress lengths and
 * records which ending callback fired. The target file starts filled with 0x7f, so assertWritten
 * can show that only the expected span changed.
 */
package com.zenlarix.middleman.app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.zenlarix.middleman.app.entity.Config;
import com.zenlarix.middleman.app.entity.FileBean;
import com.zenlarix.middleman.app.entity.ThreadBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Source bytes; a reply serves the slice [start+finished, end] of this array.
     */
    private final byte[] content = new byte[6000];
    /**
     * Bytes the file should hold; assertWritten adds each checked span, so the checks build on
     * each other within a test.
     */
    private final byte[] expected = new byte[6000];
    private File file;
    private DownloadThread thread;
    private int written;
    private final List<String> ends = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same content on every run.
        new Random(7).nextBytes(content);
        // The 0x7f filler marks bytes that no download has touched.
        Arrays.fill(expected, (byte) 0x7f);
        new File(Config.downLoadPath).mkdirs();
        file = new File(Config.downLoadPath, "part.bin");
        Files.write(file.toPath(), expected);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Serves the content's bytes start+finished..end with the code (0: the server is gone); pauses/closes after the first chunk when asked. */
    private void run(int code, int start, int end, int finished, final boolean pause, final boolean close) throws Exception {
        // This is the first byte still missing; for example, start 1000 with 500 finished resumes
        // at 1500.
        int from = start + finished;
        String url = server.url("/a.apk").toString();
        if (code == 0) {
            server.shutdown();
        } else {
            // The end is inclusive, hence end + 1; 1500..4999 gives 3500 bytes.
            server.enqueue(new MockResponse().setResponseCode(code).setBody(new Buffer().write(Arrays.copyOfRange(content, from, end + 1))));
        }
        written = 0;
        ends.clear();
        thread = new DownloadThread(new FileBean("part.bin"), new ThreadBean(url, start, end, finished), new DownloadCallBack() {
            public void progressCallBack(int len) {
                written += len;
                // The flags are set inside the progress callback, so they take effect only after
                // the first chunk has been written.
                thread.setPause(pause);
                thread.setClose(close);
            }

            public void threadDownLoadFinished(ThreadBean bean) {
                ends.add("finished " + bean.getFinished());
            }

            public void closeCallBack(ThreadBean bean) {
                ends.add("close " + bean.getFinished());
            }

            public void pauseCallBack(ThreadBean bean) {
                ends.add("pause " + bean.getFinished());
            }
        });
        thread.run();
        if (code != 0) {
            // The request is taken only when the server was up; with code 0, no request ever
            // reaches it.
            assertEquals("bytes=" + from + "-" + end, server.takeRequest().getHeader("Range"));
        }
    }

    /** The file holds the content at [from, from+len) on top of what it held before. */
    private void assertWritten(int from, int len) throws Exception {
        // This changes expected in place, so a later call also expects what earlier runs wrote.
        System.arraycopy(content, from, expected, from, len);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void partialReplyIsWrittenAtItsOffsetWithProgressThenFinished() throws Exception {
        run(206, 1000, 4999, 500, false, false);
        // 4999 - 1500 + 1 = 3500 bytes arrive in this run.
        assertEquals(3500, written);
        // The bean's finished count is the 500 bytes done before plus the 3500 from this run.
        assertEquals(Arrays.asList("finished 4000"), ends);
        assertWritten(1500, 3500);
    }

    @Test
    public void pauseAndCloseStopAfterTheCurrentChunkAndFullReplyOrFailureWritesNothingAndPauses() throws Exception {
        run(206, 0, 5999, 0, true, false);
        // The size of the first chunk is set by DownloadThread, so the test only requires it to be
        // less than the whole.
        int paused = written;
        assertTrue(paused < 6000);
        assertEquals(Arrays.asList("pause " + paused), ends);
        assertWritten(0, paused);

        // This resumes with finished = paused; written counts only this run, so the total is
        // paused + written.
        run(206, 0, 5999, paused, true, true);
        assertTrue(paused + written < 6000);
        assertEquals(Arrays.asList("close " + (paused + written)), ends);
        assertWritten(0, paused + written);

        // A 200 reply is not a partial reply; the thread writes nothing and ends through
        // pauseCallBack with 0.
        run(200, 0, 5999, 0, false, false);
        assertEquals(0, written);
        assertEquals(Arrays.asList("pause 0"), ends);
        assertWritten(0, 0);

        // With the server shut down, the connection fails and the thread also ends with pause 0.
        run(0, 0, 5999, 0, false, false);
        assertEquals(Arrays.asList("pause 0"), ends);
    }
}
