/*
 * Listens for incoming file transfers on a fixed port and receives each one with a
 * FileReceiveTask. run opens the server socket and blocks in accept. Each accepted socket is
 * posted to handler, which builds the task on the handler's thread and queues it on a shared
 * single-thread executor, so receives from all servers run one at a time. shutdown closes the
 * socket, which makes accept throw and ends the thread.
 */
package app.share;

import android.os.Handler;
import android.os.Message;

import app.util.ErrorHandler;
import app.util.Logger2;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpServer extends Thread {
    public ServerSocket serverSocket;
    public FileReceiveTask currentTask;
    /**
     * Static with a single thread, so it is shared by every TcpServer and runs at most one receive
     * at a time.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(1);
    public TransferCallback listener;
    public String storagePath = null;
    public boolean paused = false;

    public TcpServer(TransferCallback callback) {
        this.listener = callback;
    }

    /**
     * Created with the looper of the thread that constructs the server, so that thread must have
     * one. The storage path and paused flag are read when each task is built, and currentTask
     * tracks only the latest connection.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) { // 有新连接
                Socket socket = (Socket) message.obj; // 通讯Socket
                currentTask = new FileReceiveTask(socket, listener, storagePath, paused);
                currentTask.executeOnExecutor(executor);
            }
        }
    };

    public void shutdown() {
        Logger2.verbose("file_share_tag", "TCP_Service线程关闭");
        if (serverSocket != null && !serverSocket.isClosed()) {
            try {
                serverSocket.close(); // 关闭服务
                serverSocket = null;
            } catch (IOException ex) {
            }
        }
    }

    public final void acceptConnections() {
        while (true) {
            Socket connection;
            try {
                connection = serverSocket.accept();
                Logger2.verbose("file_share_tag", "有新连接: " + connection.toString());
                Message msg = Message.obtain(); // 新建消息
                msg.what = 1; // 设置消息标识
                msg.obj = connection; // 把数据封装在消息里
                handler.sendMessage(msg); // 发送消息
            } catch (IOException e) {// Socket异常
                ErrorHandler.ignoreException(e);
                Logger2.verbose("file_share_tag", "Service Socket断开: " + e.getMessage());
                break;
            }
        }
    }


    public void setPaused(boolean pause) {
        // Also stored, so that tasks created for later connections start with the same flag.
        this.paused = pause;
        if (currentTask != null)
            currentTask.setCancelled(pause);
    }

    public void setStoragePath(String path) {
        Logger2.verbose("file_share_tag", "设置存储路径成功,路径为" + path);
        this.storagePath = path;
    }

    @Override
    public void run() {
        Logger2.verbose("file_share_tag", "TCP_Service线程开启");
        // 创建一个Socket服务，并设置监听端口号
        if (serverSocket == null) {
            try {
                serverSocket = new ServerSocket(4457);
            } catch (Exception e) {
                Logger2.verbose("file_share_tag", "Service Socket创建失败: " + e.getMessage());
                return;
            }
        }
        acceptConnections(); // Socket服务连接监听
    }
}
