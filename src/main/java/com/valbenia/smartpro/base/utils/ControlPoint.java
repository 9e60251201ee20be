/*
 * Computes two curve control points around each point of a sequence and stores them with a copy of
 * that point in ControlPoint objects. getControlPointList walks the input once and treats the
 * first point, the last point and the interior points differently. The result has the same length
 * and order as the input.
 */
package com.valbenia.smartpro.base.utils;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class ControlPoint {
    private PointF conPoint1, conPoint2, dataPoint;


    //定义平滑度
    private static final double SMOOTHNESS = 0.25;

    public ControlPoint(PointF conPoint1, PointF conPoint2, PointF dataPoint) {
        this.conPoint1 = conPoint1;
        this.conPoint2 = conPoint2;
        this.dataPoint = dataPoint;
    }

    public PointF getConPoint1() {
        return conPoint1;
    }

    public void setConPoint1(PointF conPoint1) {
        this.conPoint1 = conPoint1;
    }

    public PointF getConPoint2() {
        return conPoint2;
    }

    public void setConPoint2(PointF conPoint2) {
        this.conPoint2 = conPoint2;
    }

    public PointF getDataPoint() {
        return dataPoint;
    }

    public void setDataPoint(PointF dataPoint) {
        this.dataPoint = dataPoint;
    }

    /**
     * 确定控制线
     */
    public static List<ControlPoint> getControlPointList(List<PointF> pointFS) {
        List<ControlPoint> list = new ArrayList<>();
        // These carry over between iterations. With a single input point, x2 and y2 are never
        // assigned, so that point's second control is (0, 0). An empty input returns an empty
        // list.
        float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
        for (int i = 0; i < pointFS.size(); i++) {
            if (i == 0) {
                x1 = pointFS.get(i).x;
                y1 = pointFS.get(i).y;
                if (pointFS.size() > 1) {
                    double angle = Math.atan2(pointFS.get(i + 1).y - pointFS.get(i).y, pointFS.get(i + 1).x - pointFS.get(i).x);
                    double dis = pointFS.get(i + 1).x - pointFS.get(i).x;
                    // The cosine is divided out and multiplied back in, so the offset is a quarter
                    // of the x-gap to the next point. For example, (0,0) followed by (40,20) gives
                    // x2 = 10 and y2 = 0, so the outgoing control is level.
                    x2 = pointFS.get(i).x + Float.valueOf(dis / Math.cos(angle) * SMOOTHNESS * Math.cos(angle) + "");
                    y2 = pointFS.get(i).y;
                }
            } else if (i == pointFS.size() - 1) {
                double angle = Math.atan2(pointFS.get(i).y - pointFS.get(i - 1).y, (pointFS.get(i).x - pointFS.get(i - 1).x));
                double dis = pointFS.get(i).x - pointFS.get(i - 1).x;
                // The last point mirrors the first: its incoming control sits a quarter of the
                // x-gap back at the same height, so (80,20) after (40,20) gives (70,20). Its
                // outgoing control is the point itself.
                x1 = pointFS.get(i).x - Float.valueOf(dis / Math.cos(angle) * SMOOTHNESS * Math.cos(angle) + "");
                y1 = pointFS.get(i).y;
                x2 = pointFS.get(i).x;
                y2 = pointFS.get(i).y;
            } else {
                float preSlop = (pointFS.get(i).y - pointFS.get(i - 1).y) / (pointFS.get(i).x - pointFS.get(i - 1).x);
                float nextSlop = (pointFS.get(i + 1).y - pointFS.get(i).y) / (pointFS.get(i + 1).x - pointFS.get(i).x);
                float slop = (preSlop + nextSlop) / 2.0f;
                // The int cast truncates toward zero, so any neighbouring slope between -1 and 1
                // flattens the tangent. For example, slopes 0.5 and 0 average to 0.25, but slop
                // becomes 0.
                if ((int) preSlop == 0 || (int) nextSlop == 0) {
                    slop = 0;
                }

                //-----------------------------------------第一个控制点------------------------------------------
                double angle = Math.atan2(pointFS.get(i).y - pointFS.get(i - 1).y, pointFS.get(i).x - pointFS.get(i - 1).x);
                double dis = pointFS.get(i).x - pointFS.get(i - 1).x;
                x1 = pointFS.get(i).x - Float.valueOf(dis / Math.cos(angle) * SMOOTHNESS * Math.cos(angle) + "");
                // Both controls lie on the tangent line, a quarter of the neighbouring x-gap away.
                // For (40,20) between (0,0) and (80,20) they are (30,20) and (50,20).
                y1 = pointFS.get(i).y - (pointFS.get(i).x - x1) * slop;


                //-----------------------------------------第二个控制点------------------------------------------
                angle = Math.atan2(pointFS.get(i + 1).y - pointFS.get(i).y, pointFS.get(i + 1).x - pointFS.get(i).x);
                dis = pointFS.get(i + 1).x - pointFS.get(i).x;
                x2 = pointFS.get(i).x + Float.valueOf(dis / Math.cos(angle) * SMOOTHNESS * Math.cos(angle) + "");
                y2 = pointFS.get(i).y + (x2 - pointFS.get(i).x) * slop;

            }
            PointF pointF1 = new PointF(x1, y1);
            PointF pointF2 = new PointF(x2, y2);
            PointF pointF = new PointF(pointFS.get(i).x, pointFS.get(i).y);
            ControlPoint point = new ControlPoint(pointF1, pointF2, pointF);
            list.add(point);
        }
        return list;
    }

}
