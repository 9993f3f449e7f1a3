package com.belrera.a15puzzle;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

// класс OpenGL поверхности
public class MyGLSurfaceView extends GLSurfaceView {

    /**
     * -1 means no finger is being tracked.
     */
    private int m_activePointerId = -1;

    private void localInit() {
        // версия 2 подразумевает использование OpenGL ES 2.0
        setEGLContextClientVersion(2);

        // The client version and config chooser must be set before setRenderer, and the render
        // mode only after it, or GLSurfaceView fails.
        setEGLConfigChooser(new OpenGLConfigChooser());

        // объект рендера
        MyGLRenderer renderer = new MyGLRenderer(this);

        // устанавливаем рендер
        setRenderer(renderer);

        // осуществлять рендеринг непрерывно
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public MyGLSurfaceView(Context context){
        super(context);

        MainActivity.logMessage("MyGLSurfaceView.MyGLSurfaceView(Context context)");

        localInit();
    }

    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        MainActivity.logMessage("MyGLSurfaceView.MyGLSurfaceView(Context context, AttributeSet attributeSet)");

        localInit();
    }

    // переопределение метода, отрабатывающего касание экрана
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // получаем информацию о событии касания
        int actionMask = e.getActionMasked();
        switch(actionMask) {
            case MotionEvent.ACTION_DOWN: { // получаем координаты начального касания экрана пальцем (курсором мыши)
                int pointerIndex = e.getActionIndex();
                // Only the finger that started the drag is followed. Its id is stored because
                // pointer indices shift as other fingers touch or lift.
                m_activePointerId = e.getPointerId(pointerIndex);
                float x = e.getX(pointerIndex);
                float y = e.getY(pointerIndex);
                GLESProxy.beginDrag(x, y);
                break;
            }
                // Это событие указывает, что палец переместился по экрану.
                // Если происходит жест движения, то событие ACTION_MOVE включается
                // между событиями ACTION_DOWN и ACTION_UP
            case MotionEvent.ACTION_MOVE: {
                // Ищем интересующий нас индетификатор и находим его индекс,
                // так как события движения возвращают все указатели
                int pointerIndex = e.findPointerIndex(m_activePointerId);
                // findPointerIndex returns -1 once the tracked finger has lifted and the id was
                // reset, so such moves are ignored.
                if(pointerIndex != -1) {
                    float x = e.getX(pointerIndex);
                    float y = e.getY(pointerIndex);
                    GLESProxy.drag(x, y);
                }
                break;
            }
                // Один из пальцев поднят с экрана.
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerIndex = e.getActionIndex();
                int pointerId = e.getPointerId(pointerIndex);

                // Lifting any other finger leaves the drag running.
                if(pointerId == m_activePointerId) {
                    float x = e.getX(pointerIndex);
                    float y = e.getY(pointerIndex);
                    GLESProxy.endDrag(x, y);
                    m_activePointerId = -1;
                }
                break;
            }
            // A cancelled gesture ends the drag at its last reported point, just like a normal
            // lift.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                int pointerIndex = e.findPointerIndex(m_activePointerId);
                if(pointerIndex != -1) {
                    float x = e.getX(pointerIndex);
                    float y = e.getY(pointerIndex);
                    GLESProxy.endDrag(x, y);
                    m_activePointerId = -1;
                }
                break;
            }
        }
        // Every event is consumed so that MOVE and UP events for this gesture keep arriving.
        return true;
    }

}
