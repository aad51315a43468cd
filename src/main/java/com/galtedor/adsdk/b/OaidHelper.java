/*
 * getOaid returns the contents of mh_oaid_file in the external cache directory when that file
 * exists. Otherwise it calls MdidSdkHelper.InitSdk, whose listener writes a non-empty OAID into
 * that file, and returns "" at once. The singleton keeps appContext for that listener, so the
 * value appears only on a later call.
 */
package com.galtedor.adsdk.b;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Reads the OAID from a cache file, or requests it from the MSA SDK and caches it.
 */
public class OaidHelper {
	private static String TAG = "oaid";

	private static OaidHelper INSTANCE = new OaidHelper();

	public static OaidHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Set on every getOaid call and read by the asynchronous listener to find the cache directory.
	 */
	private Context appContext;

	/**
	 * Sizes the buffer from available() and decodes it as UTF-8; any exception gives "".
	 */
	private String readFile(File file) {
		String ret = "";
		try {
			FileInputStream inputStream = new FileInputStream(file);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			ret = new String(buffer, "UTF-8");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private void writeFile(File file, String data) {
		Log.i(TAG, "writeFileData, xxx: " + data);

		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			outputStream.write(data.getBytes());
			outputStream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getOaid(Context context) {
		Log.i(TAG, "getoaid");

		appContext = context;

		File cacheDir = context.getExternalCacheDir();
		if (null != cacheDir) {
			File file = new File(cacheDir, "mh_oaid_file");
			// An existing file is returned as is, even when empty, without asking the SDK again.
			if (file.exists()) {
				String ret = readFile(file);
				Log.i(TAG, "oaid: " + ret);
				return ret;
			}
		}

		// The OAID arrives asynchronously; it is only cached here and returned on a later call
		try {
			MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
				@Override
				public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
					if (idSupplier != null) {
						String oaid = idSupplier.getOAID();
						android.util.Log.e("oaid", "oaid=" + oaid);

						// An empty OAID writes nothing, so the next call requests it again.
						if (null != oaid && oaid.length() > 0) {
							final File cacheDir = appContext.getExternalCacheDir();
							if (cacheDir != null) {
								File file = new File(cacheDir, "mh_oaid_file");
								writeFile(file, oaid);
							}
						}
					}
				}
			});
		}
		catch (Throwable t) {
			t.printStackTrace();
		}

		return "";
	}

}
