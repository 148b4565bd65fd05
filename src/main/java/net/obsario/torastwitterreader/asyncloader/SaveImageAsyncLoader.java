package net.obsario.torastwitterreader.asyncloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.content.AsyncTaskLoader;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

/**
 * SaveImageAsyncLoader
 *  画像を取得してJPEGで保存するローダー
 */

public class SaveImageAsyncLoader extends AsyncTaskLoader<File>{

    private String mImageURL;
    private String mFileName;
    private String mUserId;

    public SaveImageAsyncLoader(Context context) {
        super(context);
    }

    public void setImageURL(String imageURL){
        this.mImageURL = imageURL;
    }

    public void setFileName(String fileName){
        this.mFileName = fileName;
    }

    public void setUserId(String id){
        mUserId = id;
    }



    public File loadInBackground(){

        File file = null;

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        // A null user id becomes the folder name "null"; mkdirs does nothing if the folder already
        // exists.
        File imageDir = new File(path + "/torastwitterreader/" + mUserId);
        //フォルダがないときは作成する
        imageDir.mkdirs();

        //ディレクトリ指定 ファイル名の生成 ファイル生成
        file = new File(imageDir.getAbsolutePath(), mFileName+".jpg");

        // The image is fetched before the file is opened, so a failed download leaves an earlier
        // file as it was. The File is returned only once it is written, and null otherwise.
        try {
            // Get the bitmap & store

            Bitmap bmp = Glide.with(this.getContext())
                    .load(mImageURL)
                    .asBitmap()
                    .into(-1,-1)
                    .get();

            //ストリーム作成
            OutputStream ostream = new FileOutputStream(file);

            //画像をストリームに書き込む
            bmp.compress(Bitmap.CompressFormat.JPEG, 100 , ostream);

            //ストリームを閉じる
            ostream.flush();
            ostream.close();
            return file;

        } catch (IOException e) {
            e.printStackTrace();
        }catch (InterruptedException e){
            e.printStackTrace();
        }catch (ExecutionException e){
            e.printStackTrace();
        }

        return null;

    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
