/*
 * Keeps model files in app-private storage. prepareModels acts only when the models directory is
 * missing: it clears the parent directory, recreates the models directory, then calls
 * copyAssetModels. copyAssetModels passes each asset name and its expected hex digest to
 * verifyOrCopyAsset. That method hashes any existing copy through readFileHex and HexDigestUtils,
 * then deletes and re-copies it from assets on mismatch. Failures are logged, not thrown. The
 * class also maps display and camera rotation to an orientation code, and unpacks an archive into
 * a cleared directory.
 */
package com.pingan.ai;

import format.ElapsedKeyFormatter;

import android.content.Context;
import android.view.Surface;

import app.parcel.StringTable;
import text.TextUtil;

import com.pingan.ai.face.utils.PaFaceLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ModelAssetUtils {
    public static final String TAG = "o";

    /**
     * 将摄像头的角度转化为人脸识别的角度
     */
    public static int toOrientationCode(int displayRotation,int cameraPreviewOrientation) {
        // Only a ROTATION_90 display swaps the codes for 90 and 270. Display ROTATION_90 with
        // preview 90 gives 2, and any other display rotation with preview 90 gives 0. Preview 180
        // gives 1 and any other angle gives 3 in both branches.
        int result;
        if (displayRotation == Surface.ROTATION_90) {
            if (cameraPreviewOrientation == 90) {
                result=2;
            }else if (cameraPreviewOrientation == 270) {
                result=0;
            }else if (cameraPreviewOrientation == 180) {
                result=1;
            }else{
                result=3;
            }
        } else {
            if (cameraPreviewOrientation == 90) {
                result=0;
            }else if (cameraPreviewOrientation == 270) {
                result=2;
            }else if (cameraPreviewOrientation == 180) {
                result=1;
            }else{
                result=3;
            }
        }
        return result;
    }


    public static void prepareModels(Context mContext) {
        PaFaceLogger.i(TAG, StringTable.get(5829820));
        long start = System.currentTimeMillis();

        File modelsParentDir = new File(mContext.getFilesDir().getAbsolutePath() + StringTable.get(1405976650));
        String modelsDir = mContext.getFilesDir().getAbsolutePath() + StringTable.get(1346960262);
        File modelsFileDir = new File(modelsDir);
        if (!modelsParentDir.exists()) {
            boolean success = modelsParentDir.mkdir();
            PaFaceLogger.i(TAG, StringTable.get(1691413121) + success);
        }
        // Assets are copied and verified only when the models directory is absent. An existing
        // directory is left untouched, so the digest checks do not run on later calls.
        if (!modelsFileDir.exists()) {
            // The whole parent is emptied before the models directory is recreated, so anything
            // else stored under it is removed.
            boolean clearSuccess = FileHelper.clearDir(modelsParentDir);
            boolean mkSuccess = modelsFileDir.mkdirs();
            PaFaceLogger.i(TAG, StringTable.get(748176662) + clearSuccess + StringTable.get(1290962222) + mkSuccess);
            try {
                copyAssetModels(mContext, modelsDir);
            } catch (Exception e) {
                PaFaceLogger.error(TAG, StringTable.get(1967377764) + e.getMessage());
            }
        }

        // Logs the elapsed milliseconds since start, whether or not copying happened.
        PaFaceLogger.i(TAG, StringTable.get(1602352901) + (System.currentTimeMillis() - start));
    }



    public static void copyAssetModels(Context context, String destDir) {
        try {
            // Each name serves as both the asset path and the target file name, and the second
            // argument is its expected digest. An exception escaping any call skips all remaining
            // files and is logged once.
            verifyOrCopyAsset(context, destDir, StringTable.get(860991087), StringTable.get(980434912));
            verifyOrCopyAsset(context, destDir, StringTable.get(1203593560), StringTable.get(212979589));
            verifyOrCopyAsset(context, destDir, StringTable.get(693329586), StringTable.get(112021988));
            verifyOrCopyAsset(context, destDir, StringTable.get(256110883), StringTable.get(17759649));
            verifyOrCopyAsset(context, destDir, StringTable.get(2107700966), StringTable.get(444412957));
            verifyOrCopyAsset(context, destDir, StringTable.get(1442409711), StringTable.get(2050309677));
            verifyOrCopyAsset(context, destDir, StringTable.get(1186634557), StringTable.get(1083386955));
            verifyOrCopyAsset(context, destDir, StringTable.get(472747359), StringTable.get(731243772));
            verifyOrCopyAsset(context, destDir, StringTable.get(115551472), StringTable.get(534892855));
            verifyOrCopyAsset(context, destDir, StringTable.get(350419), StringTable.get(1805859545));
            verifyOrCopyAsset(context, destDir, StringTable.get(2093567436), StringTable.get(402915715));
            verifyOrCopyAsset(context, destDir, StringTable.get(486436796), StringTable.get(2132815205));
            verifyOrCopyAsset(context, destDir, StringTable.get(1768003129), StringTable.get(1934319354));
            verifyOrCopyAsset(context, destDir, StringTable.get(575322041), StringTable.get(1524665393));
            verifyOrCopyAsset(context, destDir, StringTable.get(503514403), StringTable.get(301491027));

            verifyOrCopyAsset(context, destDir, StringTable.get(686507986), StringTable.get(827077740));
            verifyOrCopyAsset(context, destDir, StringTable.get(1967439207), StringTable.get(497833156));
            verifyOrCopyAsset(context, destDir, StringTable.get(1754091071), StringTable.get(1784524213));
            verifyOrCopyAsset(context, destDir, StringTable.get(1805202846), StringTable.get(550382442));
        } catch (Exception e) {
            PaFaceLogger.error(StringTable.get(1090569940) + e.getMessage());
        }

    }

    public static boolean fileExists(String strFile) {
        // Returns false both for a missing path and when the check itself throws.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }




    // Copies an asset into desDir unless the target file is already there.
    public static void copyAssetFile(Context context, String src, String desDir, String newFileName) {
        InputStream dataIn = null;
        FileOutputStream dataOut = null;
        // Copy buffer of 7 KB.
        byte[] buffer = new byte[1024 * 7];
        int length;
        String inputCloseError=StringTable.get(24937080);
        String outputCloseError=StringTable.get(106966295);
        String targetFilePath = ElapsedKeyFormatter.join(TextUtil.start(desDir), File.separator, newFileName);
        File desF = new File(desDir);
        // mkdir creates only the last directory level, and its result is logged through the error
        // logger.
        if (!desF.exists()) {
            boolean success = desF.mkdir();
            PaFaceLogger.error(StringTable.get(1354172770) + success + StringTable.get(1879209347) + desF.getAbsolutePath());
        }
        try {
            desF = new File(targetFilePath);
            // An existing target is never overwritten, which is why verifyOrCopyAsset deletes a
            // mismatched file before calling here.
            if (desF.exists()) {
                return;
            }

            dataIn = context.getResources().getAssets().open(src);
            dataOut = new FileOutputStream(targetFilePath);
            // The loop stops on a read of 0 or -1.
            while ((length = dataIn.read(buffer)) > 0) {
                dataOut.write(buffer, 0, length);
            }
        } catch (Exception e) {
            // desF was reassigned to the target file, so a partly written copy is removed after a
            // failure.
            desF.delete();
            PaFaceLogger.error(StringTable.get(235251976) + e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing the output still lets the
            // input close.
            if (dataOut != null) {
                try {
                    dataOut.close();
                } catch (IOException e) {
                    PaFaceLogger.error(outputCloseError + e.getMessage());
                }
            }
            if (dataIn != null) {
                try {
                    dataIn.close();
                } catch (IOException e) {
                    PaFaceLogger.error(inputCloseError + e.getMessage());
                }
            }
        }
    }

    public static boolean extractArchive(String archivePath, String destDir) {
        File destFile = new File(destDir);
        // The mkdir result is ignored. The destination is cleared on every call before unzip runs,
        // and only unzip's result is returned.
        if (!destFile.exists()) {
            destFile.mkdir();
        }
        FileHelper.clearDir(destFile);
        return FileHelper.unzip(archivePath, destDir);
    }


    public static String readFileHex(File file){
        // Returns null for a path that is not a regular file, the digest hex for a readable file,
        // and a fixed fallback string on IOException. try-with-resources closes the stream.
        if (!file.isFile()) return null;
        try (FileInputStream localFileInputStream = new FileInputStream(file))
        {
            return HexDigestUtils.readStreamToHex(localFileInputStream);
        }
        catch (IOException localIOException)
        {
            localIOException.printStackTrace();
            return StringTable.get(2140929517);
        }
    }

    // Copies the asset again when the local file is missing or its digest does not match.
    public static void verifyOrCopyAsset(Context context,String desDir,String newFileName,String srcFileDigest){
        String targetFilePath = ElapsedKeyFormatter.join(TextUtil.start(desDir), File.separator, newFileName);
        if(fileExists(targetFilePath)){
            File localFile = new File(targetFilePath);
            String fileDigest = readFileHex(localFile);
            // A null from readFileHex never equals the expected digest, so that file is also
            // deleted and re-copied.
            if(!srcFileDigest.equals(fileDigest)){
                localFile.delete();
                copyAssetFile(context, newFileName, desDir, newFileName);
            }
            // The re-copied file is not hashed again.
            return;
        }
        copyAssetFile(context, newFileName, desDir, newFileName);
    }

}
