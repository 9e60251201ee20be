/*
 * Builds a CSV of timestamped temperature points and writes it to the external storage root, then
 * posts the resulting File to the given Handler. Each non-null, non-empty series becomes its own
 * block: a header line followed by one row per point. The text is written as UTF-8 with a byte
 * order mark, to a file named after the current time. The class is a Runnable, so the writing can
 * run on a worker thread while the Handler delivers the result. When dataPoints is null or an
 * IOException occurs, no message is posted.
 */
package com.valbenia.smartpro.device.wifi.smoker.util;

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
import okio.Sink;

public class FileTask implements Runnable {
    private File mFile;
    /**
     * Holds one list per series. A null or empty entry is skipped; every other entry gets its own
     * header line in the output.
     */
    private List<PointF>[] dataPoints;
    private long beginTime;
    private boolean unit;
    private Handler handler;

    public FileTask(List<PointF>[] dataPoints,long beginTime,boolean unit, Handler handler) {
        this.dataPoints = dataPoints;
        this.beginTime = beginTime;
        this.unit = unit;
        this.handler = handler;
    }

    @Override
    public void run() {
        createShareFile();
    }

    private void createShareFile() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuffer stringBuffer = new StringBuffer();
        //拼接字符串
        if(dataPoints == null) return;
        // Series are written in array order, so their blocks appear in the file in the same order.
        for (int i = 0; i < dataPoints.length; i++) {
            if(dataPoints[i] != null && dataPoints[i].size() != 0) {
                stringBuffer.append("Time");
                stringBuffer.append(",");
                stringBuffer.append("Temperature");
                stringBuffer.append(",");
                stringBuffer.append("Unit");
                stringBuffer.append("\n");
                for (PointF pointF : dataPoints[i]) {
                    // The cast binds before the multiply, so x is truncated to whole seconds and
                    // then added to beginTime in milliseconds. For example, x = 90.7 gives
                    // beginTime + 90000.
                    stringBuffer.append(
                            simpleDateFormat.format(((long)pointF.x * 1000) + beginTime));
                    stringBuffer.append(",");
                    stringBuffer.append(pointF.y);
                    stringBuffer.append(",");
                    // When unit is true, rows are marked F; otherwise they are marked C.
                    stringBuffer.append(unit ? "F" : "C");
                    stringBuffer.append("\n");
                }
            }
        }
        //生成文件
        BufferedSink bufferedSink = null;
        try {
            String content = stringBuffer.toString();
            mFile = new File(getExportFilePath() + getExportFileName() );
            Sink sink = Okio.sink(mFile);
            //添加BOM
            byte[] bom = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
            bufferedSink = Okio.buffer(sink);
            bufferedSink.write(bom).writeUtf8(content).flush();
            //执行完毕之后就将生成的文件返回给Handle
            Message message = new Message();
            message.obj = mFile;
            handler.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedSink != null) {
                try {
                    bufferedSink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取导出文件地址
     */
    private String getExportFilePath() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }


    /**
     * 获取导出文件名称
     */
    private String getExportFileName() {
        // The name is the current time in milliseconds. Two exports started in the same
        // millisecond would therefore target the same path.
        return System.currentTimeMillis() + ".csv";
    }

}
