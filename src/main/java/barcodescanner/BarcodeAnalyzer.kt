/*
 * Turns each camera frame into an InputFrame, hands it to the view's barcode scanner, and narrows
 * the camera resolutions on one matching device. JPEG frames are decoded into an upright Bitmap.
 * YUV_420_888 frames are passed on together with their rotation. The scan task gets a
 * ResultHandler and a ScanCompleteListener built on the same flag and state holder objects, so
 * both see the same cancellation flag, barcode map and data flag. The frame stays open until that
 * completion listener closes it.
 */
package barcodescanner

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.os.Build
import android.os.SystemClock
import android.util.Size
import camera.CameraFrame
import camera.FrameAnalyzer
import checks.Checks
import app.dispatch.TaskDispatcher
import app.handler.ResultHandler
import imaging.InputFrame
import listeners.TaskListener
import refs.FlagHolder
import refs.StateHolder
import resolution.SizeFilter
import app.parcel.StringTable
import tasking.TaskExecutorHolder

class BarcodeAnalyzer(
    val scanner: BarcodeScannerView
) : SizeFilter, FrameAnalyzer {

    /**
     * Returns a single fixed 1440x1440 size when the manufacturer equals one stored string and the
     * model starts with another, ignoring case; every other device keeps the list it was given,
     * unchanged.
     */
    override fun filter(resolutions: ArrayList<Size>): List<Size> {
        val manufacturer = Build.MANUFACTURER
        if (manufacturer == StringTable.decode(162091227) && Build.MODEL.startsWith(StringTable.decode(1470188614), true)) {
            return listOf(Size(1440, 1440))
        }
        return resolutions
    }

    override fun analyze(image: CameraFrame) {
        // Throws if the view has no scanner yet, so frames must only arrive after the view's
        // barcodeScanner is set; a frame with no media image returns at once.
        val barcodeScanner = scanner.barcodeScanner!!
        val mediaImage = image.delegate.mediaImage() ?: return

        // Start time, passed to the creation log once the InputFrame exists.
        val currentLeadTimeMs = SystemClock.elapsedRealtime()
        val rotationDegrees = image.frameInfo.rotationDegrees()
        InputFrame.checkRotation(rotationDegrees)

        val isJpeg = mediaImage.format == ImageFormat.JPEG;
        val isYuv420 = mediaImage.format == ImageFormat.YUV_420_888;
        // Only JPEG and YUV_420_888 frames go on; any other format fails this check.
        Checks.checkArgument(StringTable.decode(1807622568), isJpeg || isYuv420);

        // For YUV_420_888 the size is estimated as 1.5 times the first plane's limit, since the
        // two chroma planes of 4:2:0 add half again; a 640x480 Y plane of 307200 bytes gives
        // 460800.
        val byteCount =
            if (mediaImage.format == ImageFormat.JPEG) mediaImage.planes[0].buffer.limit() else (mediaImage.planes[0].buffer.limit() * 3 / 2);
        val inputImage =
        if (mediaImage.format == ImageFormat.JPEG) {
            Checks.checkArgument(StringTable.decode(755371772), mediaImage.format == ImageFormat.JPEG);

            // JPEG must arrive as a single plane
            val inPlanes = mediaImage.planes;
            if (inPlanes != null && inPlanes.size == 1) {
                val srcByteBuffer = inPlanes[0].getBuffer();

                // Rewind the buffer so that position is 0.
                srcByteBuffer.rewind();
                // Copies the whole encoded JPEG, read from position 0, into an array because
                // BitmapFactory decodes from a byte array.
                val srcByteArray = ByteArray(srcByteBuffer.remaining());
                srcByteBuffer.get(srcByteArray);

                val src = BitmapFactory.decodeByteArray(srcByteArray, 0, srcByteArray.size);
                val srcWidth = src.width;
                val srcHeight = src.height;

                var dst: Bitmap? = null;
                // With no rotation the bitmap is copied as it is; otherwise it is rotated by the
                // frame's degrees with filtering, which swaps width and height for 90 and 270.
                if (rotationDegrees == 0) {
                    dst = Bitmap.createBitmap(
                        src,
                        0,
                        0,
                        srcWidth,
                        srcHeight
                    );
                } else {
                    val matrix = Matrix();
                    matrix.postRotate(rotationDegrees.toFloat());
                    dst = Bitmap.createBitmap(
                        src,
                        0,
                        0,
                        srcWidth,
                        srcHeight,
                        matrix,
                        true
                    );
                }
                InputFrame(dst)
            } else {
                // A JPEG image with zero or several planes, or a null plane array, is refused
                // here.
                throw IllegalArgumentException(StringTable.decode(281782868));
            }
        } else {
            // Rewind every plane buffer before handing the image over
            for (plane in mediaImage.planes) {
                // Rewinding sets each buffer's position back to 0 so the scanner reads every plane
                // from its start; null buffers are skipped.
                if (plane.buffer == null) continue;
                plane.buffer.rewind();
            }

            InputFrame(mediaImage, mediaImage.width, mediaImage.height, rotationDegrees)
        };
        InputFrame.logCreation(
            mediaImage.format,
            5,
            currentLeadTimeMs,
            mediaImage.height,
            mediaImage.width,
            byteCount,
            rotationDegrees,
        );

        // The ResultHandler and the ScanCompleteListener receive these same holder objects, so any
        // state set while handling success is what the completion listener reads.
        val isCancelled = FlagHolder(0);

        val barcodes = StateHolder(0);
        barcodes.value = HashMap<String, Any>();
        val hasBarcodeData = FlagHolder(0);

        val successResultHolder = StateHolder(0);
        val successTask = barcodeScanner.process(inputImage);
        val resultHandler = ResultHandler(
            successResultHolder,
            hasBarcodeData,
            barcodes,
            isCancelled,
            1
        )
        // Success and failure callbacks both run on the shared task executor.
        val executor = TaskExecutorHolder.executor
        successTask.attachSuccess(executor, TaskListener(9, resultHandler));

        successTask.attachFailure(executor, TaskDispatcher(12));

        // Attached for every outcome, so the media image and the frame are closed whether the scan
        // succeeds or fails.
        successTask.addOnCompleteListener(
            ScanCompleteListener(
                mediaImage,
                image,
                isCancelled,
                scanner,
                barcodes,
                hasBarcodeData
            )
        );
    }
}
