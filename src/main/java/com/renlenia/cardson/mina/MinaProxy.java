/*
 * Singleton that opens a TCP connection through Apache MINA on a worker pool, keeps the session
 * for sending, and reports connect results as toasts on the main thread. init must run first to
 * supply the Context and create the pool; connectServer does nothing before that. connectToServer
 * builds a connector with a keep-alive filter ahead of a US-ASCII line codec, blocks until the
 * attempt ends, then stores the session and connector. destory closes the session, disposes the
 * connector and stops the pool. Received lines arrive through clientReceiveMsg and are appended to
 * a buffer.
 */
package com.renlenia.cardson.mina;

import com.renlenia.cardson.util.Constant;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.renlenia.cardson.mina.interfaces.IMsgCallback;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaProxy implements IMsgCallback {

	/**
	 * Created lazily by getInstance and never cleared in this class.
	 */
	private static MinaProxy proxy;

	public final String TAG = "MainActivity";
	
	/**
	 * The host comes from Constant.SERVER parsed as a URI when set, else a fixed LAN address;
	 * URI.create throws IllegalArgumentException on a malformed string, during construction.
	 */
	private final String ADDRESS = Constant.SERVER != null ? java.net.URI.create(Constant.SERVER).getHost() : "192.168.1.245";
	
	private final int PORT = 8899;

	private final int CONNECT_SERVER_SUCCESS = 1;
	private final int CONNECT_SERVER_FAIL = 2;
	private final int CONNECT_HTTP_SERVER_SUCCESS = 5;
	
	/**
	 * Sent by clientReceiveMsg for each line; handleMessage has no case for it, so it reaches the
	 * default branch.
	 */
	private final int REFRESH_TV_CONTENT = 6;
	
	private final String CHAR_SET = "US-ASCII";
	
	private final int THEAD_POOL_NUM = 5;
	
	private Context ctx;
	private IoSession clientSession;
	private ExecutorService service = null;
	private NioSocketConnector activeConnector = null;
	
	private StringBuffer clientReceiveMsg =new StringBuffer("Client Receive Msg: \n");
	private StringBuffer serverRcvMsg = new StringBuffer("Server Receive Msg: \n");
	
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread constructing
	 * MinaProxy, so the first getInstance call must run on the main thread for the toasts to
	 * appear there.
	 */
	private Handler myHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECT_SERVER_SUCCESS:
				Toast.makeText(ctx, "connect to server success", Toast.LENGTH_SHORT).show();
				break;
			case CONNECT_SERVER_FAIL:
				Toast.makeText(ctx, "connect to server fail", Toast.LENGTH_SHORT).show();
				break;
			case CONNECT_HTTP_SERVER_SUCCESS:
				String rsp = msg.getData().getString("msg");
				Toast.makeText(ctx, "http rsp: " + rsp, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	public static MinaProxy getInstance(){
		if(proxy == null){
			proxy = new MinaProxy();
		}
		return proxy;
	}
	
	/**
	 * Replaces any earlier pool: the old one is shut down, which lets already submitted connects
	 * finish, and a new five-thread pool is made. The Context is kept for toasts as long as the
	 * singleton holds it.
	 */
	public void init(Context mContext){
		ctx = mContext;
		if(service != null){
			service.shutdown();
		}
		service = Executors.newFixedThreadPool(THEAD_POOL_NUM);
	}
	
	
	/**
	 * The session is closed before its connector is disposed, and the pool stops last;
	 * connectServer then does nothing until init runs again.
	 */
	public void destory(){
		closeConnect();
		if(activeConnector != null){
			activeConnector.dispose();
			activeConnector = null;
		}
		if(service != null){
			service.shutdown();
			service = null;
		}
	}
	
	/**
	 * Moves the blocking connect off the calling thread; skipped silently when init has not run or
	 * destory has.
	 */
	public void connectServer(){
		if(service != null){
			service.submit(new Runnable() {
				@Override
				public void run() {
					connectToServer();
				}
			});
		}
	}
	
	/**
	 * Writes an 8-byte buffer holding the long 1000; flip sets position 0 and limit 8 so exactly
	 * those bytes are sent.
	 */
	public void sendMsg() {
		if(clientSession == null){
			return;
		}
		IoBuffer buffer = IoBuffer.allocate(8);
		buffer.putLong(1000);
		buffer.flip();
		clientSession.write(buffer);
	}
	
	private void closeConnect(){
		
		// close(false) lets queued writes flush before closing, and the isClosing check avoids
		// starting a second close.
		if(clientSession != null && !clientSession.isClosing()){
			clientSession.close(false);
		}
	}

	/**
	 * Runs on a pool thread and blocks it until the connect attempt completes.
	 */
	private void connectToServer() {
		NioSocketConnector connector = new NioSocketConnector();
		DefaultIoFilterChainBuilder chain = connector.getFilterChain();
		
		
		TextLineCodecFactory factory = new TextLineCodecFactory(Charset.forName(CHAR_SET));
		// Integer.MAX_VALUE lifts the codec's line length limits in both directions, so a line of
		// any length is accepted.
		factory.setDecoderMaxLineLength(Integer.MAX_VALUE);
		factory.setEncoderMaxLineLength(Integer.MAX_VALUE);
		
		// Added before the codec, so keep-alive sits nearer the socket and the messages it
		// exchanges bypass the line codec.
		chain.addLast("keep-alive", new HachiKeepAliveFilterInMina());
		chain.addLast("codec", new ProtocolCodecFilter(factory));
		
		connector.setHandler(new ClientMinaHandler(this));
		Log.d(TAG, "begin connect server");
		ConnectFuture cf = connector.connect(new InetSocketAddress(ADDRESS, PORT));
		// After this wait, getSession throws a RuntimeException if connecting failed, which the
		// catch turns into a fail toast after disposing the new connector.
		cf.awaitUninterruptibly();
		
		try {
			clientSession = cf.getSession();
		} catch (RuntimeException e) {
			Log.e(TAG, "connect fail", e);
			connector.dispose();
			myHandler.sendEmptyMessage(CONNECT_SERVER_FAIL);
			return;
		}
		// An earlier connector is disposed only once the new session exists, so a failed reconnect
		// leaves the old one in place.
		if(activeConnector != null){
			activeConnector.dispose();
		}
		activeConnector = connector;
		Log.d(TAG, "connect success ~");
		myHandler.sendEmptyMessage(CONNECT_SERVER_SUCCESS);
	}
	
	/**
	 * The String goes through the line codec, which encodes it as US-ASCII with a line delimiter;
	 * ignored while no session exists.
	 */
	public void onSendMsgClicked(String inputMsg) {
		Log.d(TAG, "send msg button clicked");
		if(clientSession == null){
			return;
		}
		clientSession.write(inputMsg);
	}
	
	@Override
	public void clientReceiveMsg(String msg) {
		clientReceiveMsg.append(msg + "\n");
		myHandler.sendEmptyMessage(REFRESH_TV_CONTENT);
	}
}
