/*
 * Exports recorded temperature series as a CSV file and hands the file back through a Handler. run
 * builds all text in memory, with a Time,Temperature,Unit header before each non-empty series and
 * one row per point. It then writes the text after a UTF-8 byte order mark to a millisecond-named
 * file in the external storage root, and sends a Message whose obj is that File.
 */
package com.valbenia.smartpro.wifi.smoker.util;

import android.graphics.PointF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

public class FileTask implements Runnable {

    private Handler handler;
    private List<PointF>[] dataPoints;
    private long beginTime;
    private boolean unit;
    private File mFile;

    public FileTask(List<PointF>[] dataPoints,long beginTime,boolean unit,Handler handler){
        this.dataPoints=dataPoints;
        this.beginTime=beginTime;
        this.unit=unit;
        this.handler=handler;

    }
    @Override
    public void run() {
        createShareFile();

    }
    private void createShareFile() {
        SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer builder = new StringBuffer();

        // A null array ends the task with no file and no message; null or empty series are only
        // skipped, so all-empty input still writes and sends a file holding just the BOM.
        if (dataPoints == null) return;
        for (int j=0;j<dataPoints.length;j++) {
            if(dataPoints[j]==null||dataPoints[j].size()==0) continue;
            builder.append("Time");
            builder.append(",");
            builder.append("Temperature");
            builder.append(",");
            builder.append("Unit");
            builder.append("\n");
            for (PointF loopTemp : dataPoints[j]) {
                // x 是相对于 beginTime 的秒数
                long loopPosition = (long)loopTemp.x;
                // Example: x = 90.7 truncates to 90, giving beginTime + 90000 ms, formatted in the
                // device's default time zone.
                builder.append(mSdf.format(loopPosition * 1000L + beginTime));
                builder.append(",");
                builder.append(loopTemp.y);
                builder.append(",");
                // The y value is written unchanged; unit only picks the label, F when true and C
                // when false, for every row.
                builder.append(unit ? "F" : "C");
                builder.append("\n");
            }
        }
        try {
            String content = builder.toString();
            mFile = new File(getExportFilePath() + getExportFileName());
            // UTF-8 BOM
            BufferedSink sink = Okio.buffer(Okio.sink(mFile));
            try {
                sink.write(new byte[]{(byte) 0xEF,(byte) 0xBB,(byte) 0xBF}).writeUtf8(content).flush();
            } finally {
                sink.close();
            }
            // Sent only after a successful write; on IOException the stack trace is printed and
            // the handler gets nothing.
            Message message = new Message();
            message.obj=mFile;
            handler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getExportFilePath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    private String getExportFileName() {
        return System.currentTimeMillis() + ".csv";
    }

}
