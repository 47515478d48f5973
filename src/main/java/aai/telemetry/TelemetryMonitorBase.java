/*
 * Reports a telemetry session's device and app details and uploads stored event files for it.
 * sessionStart checks the config, calls prepareSession and, unless shouldCloseMonitor is true,
 * replaces the scheduler, submits a ReportSessionTask with a latch, waits up to five seconds, then
 * schedules a PeriodicTask and opens a new EventLogger. Uploads are submitted to the cached
 * executor by scheduleUpload. uploadPending sends files in batches under a lock per event type and
 * deletes them once they are sent. Subclasses supply headers, pinning key, file threshold and the
 * close switch. The uploading flag is shared: requestUpload(false) skips a request while it is
 * set.
 */
package aai.telemetry;

import periodic.PeriodicTask;

import dispatch.PostRunnable;

import tasks.ReportSessionTask;

import deviceinfo.DeviceHelper;

import app.parcel.StringTable;

import ai.advance.event.EventRecorder;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import upload.Uploader;

import events.EventLogger;

import format.StringBuilderUtils;

import events.EventType;

import util.JsonUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class TelemetryMonitorBase {
   /**
    * Replaced with a fresh single-thread pool on each sessionStart and shut down by sessionFinish.
    */
   ScheduledExecutorService scheduler;
   private Context appContext;
   private EventLogger currentSession;
   ExecutorService executor = Executors.newCachedThreadPool();
   /**
    * True only while uploadPending runs; requestUpload reads it to skip a non-forced request.
    */
   final AtomicBoolean uploading;
   /**
    * Reset to 0 when an open monitor starts a session; a closed monitor leaves it unchanged.
    */
   AtomicInteger sessionCounter = new AtomicInteger(0);

   public static void reportSession(TelemetryMonitor monitor, SessionConfig config, CountDownLatch latch) {
      try {
         Context context = ((TelemetryMonitorBase)monitor).appContext;
         DeviceHelper helper = new DeviceHelper(context, 4);
         // String.valueOf turns a null field into the text "null", so the native call gets a
         // string, never null.
         String appId = String.valueOf(config.appId);
         int mode = config.mode;
         // A mode of 0 is described as mode 1; any other mode is passed on unchanged.
         String modeText = StringBuilderUtils.describe(mode == 0 ? 1 : mode);
         String userId = String.valueOf(config.userId);
         String packageName = String.valueOf(context.getPackageName());
         String bizType = String.valueOf(config.bizType);
         String deviceId = String.valueOf(config.deviceId);
         String sdkVersion = String.valueOf(config.sdkVersion);
         int level = DeviceHelper.getLevel();
         double score = helper.getScore();
         int sdkInt = Build.VERSION.SDK_INT;
         boolean debug = config.debug;
         String label = String.valueOf(config.label);
         String category = String.valueOf(config.category);
         String source = String.valueOf(config.source);
         String extra = String.valueOf(config.extra);
         String firstId = JsonUtil.generateId();
         String secondId = JsonUtil.generateId();
         String summary = helper.getSummary();
         // the app's version code, -1 when it cannot be read
         int versionCode = -1;
         try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
         } catch (Exception e) {
         }

         AAITelemetryJNI.ooooooooo(appId, modeText, userId, packageName, bizType, deviceId, sdkVersion, level, score, sdkInt, debug, label, category, source, extra, firstId, secondId, summary, String.valueOf(versionCode), EventRecorder.current().toString(), StringTable.get(1587255321), StringTable.get(2113465318));
      } catch (Exception e) {
      } finally {
         // Counting down in finally releases any thread waiting on the latch, even when a lookup
         // or the native call throws.
         latch.countDown();
      }

   }

   public static void uploadPending(TelemetryMonitorBase monitor) {
      // The flag is set before the threshold check, so a pass that uploads nothing still holds it
      // for its duration.
      monitor.uploading.set(true);
      EventType type = EventType.MIXED_EVENT;
      File[] pending = Uploader.listFiles(type, monitor.appContext);
      // With a threshold of 5 and 3 pending files nothing is sent, and the files wait for a later
      // call.
      if (pending != null && pending.length >= monitor.getMinFilesForUploadTrigger()) {
         Map headers = monitor.getHttpHeaders();
         monitor.isIgnoreCertificateVerify();
         String publicKey = monitor.getCertPinningPublicKey();
         Context context = monitor.appContext;
         ConcurrentHashMap locks = Uploader.locks;
         Lock lock;
         // one shared lock per event type
         synchronized(locks) {
            lock = (Lock)locks.get(type);
            if (lock == null) {
               lock = new ReentrantLock();
               locks.put(type, lock);
            }
         }

         lock.lock();

         try {
            // The files are listed again after the lock is taken, because another holder of this
            // lock may have sent and deleted some of them.
            File[] files = Uploader.listFiles(type, context);
            if (files != null && files.length != 0) {
               int next;
               // files go up in batches of 100
               for(int start = 0; start < files.length; start = next) {
                  next = start + 100;
                  // With 250 files the batches are 0–99, 100–199 and 200–249; the last one is cut
                  // at files.length.
                  File[] batch = Arrays.copyOfRange(files, start, Math.min(next, files.length));
                  byte[] data = Uploader.pack(batch);
                  // A batch that cannot be packed is deleted unsent. A batch whose upload returns
                  // false is kept for a later pass.
                  if (data == null) {
                     for(File file : batch) {
                        file.delete();
                     }
                  } else if (Uploader.upload(data, type.path, headers, publicKey)) {
                     for(File file : batch) {
                        file.delete();
                     }
                  }
               }
            }
         } catch (Exception e) {
         } finally {
            // An exception ends the remaining batches, but the lock is still released.
            lock.unlock();
         }
      }

      monitor.uploading.set(false);
   }

   /**
    * Called by sessionStart after the config check and before shouldCloseMonitor is read.
    */
   public abstract void prepareSession();

   public Context getApplicationContext() {
      return this.appContext;
   }

   public abstract String getCertPinningPublicKey();

   public EventLogger getCurrentSession() {
      return this.currentSession;
   }

   public EventLogger getCurrentSessionCopy() {
      return EventLogger.copyOf(this.currentSession);
   }

   public abstract Map getHttpHeaders();

   public abstract int getMinFilesForUploadTrigger();

   public abstract boolean isIgnoreCertificateVerify();

   /**
    * When true, sessionStart only creates the logger, and every upload method does nothing.
    */
   public abstract boolean shouldCloseMonitor();

   /**
    * The final upload runs on the executor, so shutting down the scheduler afterwards stops only
    * the periodic task.
    */
   public void sessionFinish() {
      if (!this.shouldCloseMonitor()) {
         this.scheduleUpload();

         try {
            this.scheduler.shutdown();
         } catch (Exception e) {
         }

      }
   }

   public EventLogger sessionStart(SessionConfig config) {
      // TextUtils.isEmpty treats both null and "" as missing. A missing appId, userId, sdkVersion,
      // bizType or sessionId returns null without touching any state.
      if (config != null && !TextUtils.isEmpty(config.appId) && !TextUtils.isEmpty(config.userId) && !TextUtils.isEmpty(config.sdkVersion) && !TextUtils.isEmpty(config.bizType) && !TextUtils.isEmpty(config.sessionId)) {
         this.prepareSession();
         if (this.shouldCloseMonitor()) {
            this.currentSession = new EventLogger(config.sessionId);
         } else {
            try {
               // A session started without sessionFinish stops the last one's periodic task, as
               // sessionFinish does, and every session gets a new scheduler.
               this.scheduler.shutdown();
               this.scheduler = Executors.newScheduledThreadPool(1);

               CountDownLatch latch = new CountDownLatch(1);
               this.scheduler.submit(new ReportSessionTask((TelemetryMonitor)this, config, latch, 5));

               try {
                  // After five seconds the session starts anyway, whether or not the report has
                  // finished. An interrupt is recorded again on the thread, not swallowed.
                  latch.await(5L, TimeUnit.SECONDS);
               } catch (InterruptedException e) {
                  Thread.currentThread().interrupt();
               }

               // The periodic task runs at once, then three seconds after each run ends.
               this.scheduler.scheduleWithFixedDelay(new PeriodicTask(17, (TelemetryMonitor)this), 0L, 3L, TimeUnit.SECONDS);
            } catch (Exception e) {
            }

            // The logger is created even when scheduling threw, so the caller always gets a
            // session for a valid config.
            this.currentSession = new EventLogger(config.sessionId);
            this.sessionCounter.set(0);
         }

         return this.currentSession;
      } else {
         return null;
      }
   }

   public final void scheduleUpload() {
      if (!this.shouldCloseMonitor()) {
         this.executor.submit(new PostRunnable(16, this));
      }

   }

   public void requestUpload(boolean force) {
      if (!this.shouldCloseMonitor()) {
         // A forced request is queued even while a pass is running, so two passes can overlap and
         // take turns on the per-type lock.
         if (force) {
            this.scheduleUpload();
         } else {
            if (!this.uploading.get()) {
               this.scheduleUpload();
            }

         }
      }
   }

   /**
    * Sends a single file at once, outside the threshold, the batching and the per-type lock. The
    * file is deleted only when the upload returns true; a null file does nothing.
    */
   public void uploadFile(File file) {
      if (!this.shouldCloseMonitor()) {
         EventType type = EventType.MIXED_EVENT;
         Map headers = this.getHttpHeaders();
         this.isIgnoreCertificateVerify();
         String publicKey = this.getCertPinningPublicKey();
         if (file != null) {
            try {
               byte[] data = Uploader.pack(new File[]{file});
               boolean uploaded = Uploader.upload(data, type.path, headers, publicKey);
               if (uploaded) {
                  file.delete();
               }
            } catch (Exception e) {
            }
         }

      }
   }

   public TelemetryMonitorBase(Context context) {
      this.scheduler = Executors.newScheduledThreadPool(1);
      if (context != null) {
         // Only the application context is kept. A null context leaves it null, and any method
         // that reads it would then fail.
         this.appContext = context.getApplicationContext();
      }

      this.uploading = new AtomicBoolean(false);
   }
}
