/*
 * Each pool test acquires, releases and acquires again, expecting the same object back with its
 * state reset. The signature tests compare the key with an ObjectKey of the package's versionCode,
 * and check that a second call returns the identical key.
 */
package com.bumptech.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.util.Pools;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.util.pool.StateVerifier;
import com.bumptech.glide.util.pool.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The object pools (as Glide pools its jobs and lists) and the app-version signature of cached images. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFilesTest {

    /** A pooled object as Glide's jobs are: it carries a state verifier. */
    static class Job implements a.c {
        /**
         * Each job has its own verifier, which the test reads to see whether the job counts as
         * recycled.
         */
        final StateVerifier verifier = StateVerifier.newInstance();

        @Override
        public StateVerifier c_() {
            return verifier;
        }
    }

    @Test
    public void listPoolHandsBackReleasedListsEmpty() {
        Pools.Pool<List<String>> pool = a.a();
        List<String> list = pool.acquire();
        assertTrue(list.isEmpty());
        list.add("song");
        assertTrue(pool.release(list));
        assertSame(list, pool.acquire());
        // The same list came back, so being empty now means it was cleared while pooled.
        assertTrue(list.isEmpty());
    }

    @Test
    public void jobPoolsReuseJobsAndMarkReleasedOnesRecycled() {
        // Both pool factories get capacity 1 and Job::new, and face the same checks.
        checkJobPool(a.a(1, Job::new));
        checkJobPool(a.b(1, Job::new));
    }

    private void checkJobPool(Pools.Pool<Job> pool) {
        Job job = pool.acquire();
        job.verifier.throwIfRecycled();
        // After release the verifier has to throw IllegalStateException; fail runs only if it does
        // not.
        assertTrue(pool.release(job));
        try {
            job.verifier.throwIfRecycled();
            fail("a released job is recycled");
        } catch (IllegalStateException expected) {
        }
        // With capacity 1 already holding the first job, a second release is refused.
        assertFalse(pool.release(new Job()));
        assertSame(job, pool.acquire());
        // The reacquired job must no longer count as recycled.
        job.verifier.throwIfRecycled();
    }

    @Test
    public void signatureIsTheAppVersionAndStaysOneKey() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        Key key = com.bumptech.glide.g.a.a(app);
        // For versionCode 1 the expected key is ObjectKey("1").
        assertEquals(new ObjectKey(String.valueOf(versionCode)), key);
        assertSame(key, new RequestOptions().signature(com.bumptech.glide.g.a.a(app)).getSignature());
    }

    @Test
    public void unknownPackageGetsOneRandomKeyForTheProcess() {
        // The wrapper reports a package name the package manager does not know. Its key must still
        // differ from the app's key and be the same instance on the next call.
        Context unknown = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.example.not.installed";
            }
        };
        Key key = com.bumptech.glide.g.a.a(unknown);
        assertNotEquals(com.bumptech.glide.g.a.a(RuntimeEnvironment.getApplication()), key);
        assertSame(key, com.bumptech.glide.g.a.a(unknown));
    }
}
