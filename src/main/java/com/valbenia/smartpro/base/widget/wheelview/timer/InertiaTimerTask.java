package com.valbenia.smartpro.base.widget.wheelview.timer;

import com.valbenia.smartpro.base.widget.wheelview.view.WheelView;

import java.util.TimerTask;

/**
 * @desc 平滑滚动的实现
 */
public final class InertiaTimerTask extends TimerTask {

    //up and down velocity
    private final float mFirstVelocityY;
    //the wheel view being scrolled
    private final WheelView mWheelView;
    //current velocity
    private float mCurrentVelocityY;

    /**
     * initialize
     * @param wr the wheel view to scroll
     * @param mVelocityY the initial velocity
     */
    public InertiaTimerTask(WheelView wr,final float mVelocityY) {
        mWheelView = wr;
        //first velocity
        mFirstVelocityY = mVelocityY;
        // Integer.MAX_VALUE marks "not started". The first run replaces it with the clamped fling
        // speed, so it must never be a real velocity.
        mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {

        // The fling speed is capped at ±2000, so one step moves at most 2000/100 = 20 pixels.
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            //如果向上/下的力度大于2000 则给2000
            if (Math.abs(mFirstVelocityY) > 2000F) {
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000F : -2000F;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }
        // 结束动画
        if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {
            // Once the speed is within 20 of zero, the task stops itself and posts MSG_SETTLE.
            cancel();
            mWheelView.getHandler().sendEmptyMessage(WheelView.MSG_SETTLE);
            return;
        }
        //每次滚动速度缩小,通过判断y轴的拉力决定滚动方向
        int dy = (int) (mCurrentVelocityY / 100F);
        //实际的滚动方法
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);
        //在不循环的情况下
        if (!mWheelView.isLoop()) {
            //选项之间的高度
            float itemHeight = mWheelView.getItemHeight();
            //上边的顶点
            float top = (-mWheelView.getInitPosition()) * itemHeight;
            //下边的定点
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            //判断是否全部显示的差值
            double amount = itemHeight * 0.25;
            // Near an end, the bound becomes the position before this step. The check below then
            // undoes the step instead of overshooting.
            if ((double) mWheelView.getTotalScrollY() - amount < top) {
                top = mWheelView.getTotalScrollY() + dy;
            } else if ((double) mWheelView.getTotalScrollY() + amount > bottom) {
                bottom = mWheelView.getTotalScrollY() + dy;
            }
            //是否越界
            if (mWheelView.getTotalScrollY() <= top) {
                //设置最大速度
                mCurrentVelocityY = 40F;
                //设置滚动参数为正
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                // A speed of ±40 drops to ±20 after the decay below, so the next run stops the
                // animation.
                mWheelView.setTotalScrollY((int) bottom);
                //设置最大速度
                mCurrentVelocityY = -40F;
            }
        }

        // Each run moves the speed 20 toward zero. Starting from 2000, the task scrolls 99 times
        // before the ≤20 check ends it.
        if (mCurrentVelocityY < 0.0F) {
            mCurrentVelocityY = mCurrentVelocityY + 20F;
        } else {
            mCurrentVelocityY = mCurrentVelocityY - 20F;
        }
        //开启handler
        mWheelView.getHandler().sendEmptyMessage(WheelView.MSG_INVALIDATE);
    }
}
