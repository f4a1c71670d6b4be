/*
 * Shows a single image from a directory and steps through the other pictures in that directory.
 * onCreate reads parent_dir, file_name and is_sdcard from the intent, displays the image, and then
 * has findFileIndex build fileList from the PIC-type entries of parentDir, sorted by the stored
 * sorting_method, and record where the current file sits. The next and previous menu items move
 * position, rebuild fileName and filePath from fileList, and redisplay with showImage. Other menu
 * items share the current file through a FileProvider URI or print it.
 */
package com.telvetec.izip.ui;

import app.core.FileItem;
import app.core.MainActivity;
import app.core.SecurePrefs;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.print.PrintHelper;

import res.R;

import util.AppHelper;
import util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImageViewActivity extends MainActivity {
    /**
     * Rebuilt by findFileIndex and holds only picture items, sorted the same way as the user's
     * listing so next and previous follow that order.
     */
    ArrayList<FileItem> fileList;
    String parentDir;
    String fileName;
    String filePath;
    boolean isSdcard;
    /**
     * Stays -1 when the file is not among the listed pictures or the directory could not be read.
     */
    int position = -1;
    TextView textView;

    /**
     * Sorts fileList in place using the comparators on FileItem. Integer.parseInt throws
     * NumberFormatException for a non-empty value that is not a number.
     */
    private void sortFileList(){
        int sortingMethod = 0;
        // An empty preference means 0. The values are 0 date, 1 name, 2 size and 3 extension. Any
        // other number leaves the listing order unchanged.
        String method_str = SecurePrefs.getPlain("sorting_method");
        if (!method_str.equals(""))
            sortingMethod = Integer.parseInt(method_str);

        switch (sortingMethod) {
            case 0:
                Collections.sort(fileList, FileItem.byDate);
                break;
            case 1:
                Collections.sort(fileList, FileItem.byName);
                break;
            case 2:
                Collections.sort(fileList, FileItem.bySize);
                break;
            case 3:
                Collections.sort(fileList, FileItem.byExtension);
                break;
        }
    }

    private void printImage(){
        PrintHelper photoPrinter = new PrintHelper(this);
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        // Decodes at full resolution, unlike showImage, which decodes a size-capped bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        
        photoPrinter.printBitmap("droids.jpg - test print", 
                bitmap); 
    }

    /**
     * Resets fileList to the picture files of parentDir and returns the index of the first entry
     * whose name equals fileName exactly, or -1. Example: sorted [a.jpg, b.png, c.jpg] with
     * "b.png" returns 1. listFiles returns null when parentDir is not a readable directory, which
     * leaves the list empty.
     */
    private int findFileIndex(String fileName){

        if (fileList == null)
            fileList = new ArrayList<FileItem>();
        else
            fileList.clear();

        File dirFile = new File(parentDir);

        File[] files = dirFile.listFiles();
        if (files == null)
            return -1;

        for (File f : files) {
            FileItem fileItem = new FileItem(f, "");
            // The item is given its containing directory.
            fileItem.setPath(parentDir);

            if (fileItem.getType() != FileItem.FileType.PIC)
                continue;

            fileList.add(fileItem);
        }

        // Sorting is skipped only when the directory is empty; when it holds only non-pictures, an
        // empty list is sorted.
        if (files.length != 0)
            sortFileList();

        int idx = 0;
        int foundIndex = -1;
        for (FileItem item: fileList) {
            if (item.getName().equals(fileName)) {
                foundIndex = idx;
                break;
            }

            idx++;
        }

        return foundIndex;
    }

    /**
     * Caps the decode target at 512 pixels wide while keeping the screen's aspect ratio. Example:
     * a 1080x1920 screen gives 1920*512/1080 = 910 by integer division, so 512x910; multiplying
     * before dividing avoids truncating the ratio to 0.
     */
    public void showImage() {
        textView.setText(FileUtils.getFileName(filePath));

        ImageView imageView = (ImageView) findViewById(R.id.imageView1);
        Display display = getWindowManager().getDefaultDisplay(); 
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int maxWidth = 512;
        if (width > maxWidth) {
            height = height * maxWidth / width;
            width = maxWidth;
        }

        Bitmap bitmap = FileUtils.decodeSampledBitmap(filePath, width, height);
        imageView.setImageBitmap(bitmap);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view);

        setupBanner();
        trackScreen(this.getLocalClassName());

        ActionBar bar = getActionBar();
        bar.setCustomView(R.layout.image_header);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        View headerView = bar.getCustomView();
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(true);

        Intent intent = getIntent();
        parentDir = intent.getStringExtra("parent_dir");
        fileName = intent.getStringExtra("file_name");
        isSdcard = intent.getBooleanExtra("is_sdcard", false);
        
        filePath = FileUtils.joinPath(parentDir, fileName);
        
        //find file info
        textView = (TextView) headerView.findViewById(R.id.title);
        
        // The image is shown before the index lookup, so it appears even if findFileIndex later
        // returns -1.
        showImage();

        position = findFileIndex(fileName);
    }
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.image_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        else if (id == R.id.image_view_menu_tool) { // share file
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND); 
            File imageFile = new File(filePath);
            
            // Sharing goes through a content URI with a read grant instead of the raw path,
            // because other apps cannot read this app's file paths directly.
            Uri photoURI = FileProvider.getUriForFile(this,
                AppHelper.getFileProviderAuthority(this), imageFile);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);  
            sharingIntent.setType("image/*");  
            this.startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_image)));  
        }
        
        else if (id == R.id.image_view_menu_next) { // next image
            // With an empty list, size-1 is -1 and equals position -1, so the "last" toast
            // appears. With position -1 and a non-empty list, next moves to index 0.
            if (position == fileList.size() - 1) {
                Toast.makeText(ImageViewActivity.this, getString(R.string.image_already_last), Toast.LENGTH_LONG).show();
            } else {
                position++;
                fileName = fileList.get(position).getName();
                filePath = FileUtils.joinPath(parentDir, fileName);
                showImage();
            }
        }
        
        else if (id == R.id.image_view_menu_previous) { // previous image
            // The <= check also covers position -1, so previous never indexes below 0.
            if (position <= 0) {
                Toast.makeText(ImageViewActivity.this, getString(R.string.image_already_first), Toast.LENGTH_LONG).show();
            } else {
                position--;
                fileName = fileList.get(position).getName();
                filePath = FileUtils.joinPath(parentDir, fileName);
                showImage();
            }
        }
        
        else if (id == R.id.image_view_menu_print) { // print file
            printImage();
        }
        
        // Every handled item except Up still falls through to the parent's handling.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
      super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
