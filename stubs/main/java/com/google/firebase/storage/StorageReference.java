// Stand-in for Firebase Storage's StorageReference (Google's servers, not served here).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** An object's path in its bucket. */
public class StorageReference {
    private final FirebaseStorage mStorage;
    private final String mPath;

    StorageReference(FirebaseStorage storage, String path) {
        mStorage = storage;
        mPath = path;
    }

    public StorageReference child(String pathString) {
        // The path is joined as given, while Firebase trims extra slashes.
        return new StorageReference(mStorage, mPath.isEmpty() ? pathString : mPath + "/" + pathString);
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = mStorage.mObjects.get(mPath);
        if (bytes == null) {
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND,
                    "Object does not exist at location: " + mPath));
        }
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN,
                    "the maximum allowed buffer size was exceeded: " + bytes.length + " > " + maxDownloadSizeBytes));
        }
        return Tasks.forResult(bytes.clone());
    }

    public UploadTask putBytes(byte[] bytes) {
        // The bytes are stored at once, while Firebase uploads in the background.
        mStorage.mObjects.put(mPath, bytes.clone());
        return new UploadTask(new UploadTask.TaskSnapshot());
    }
}
