/*
 * Carries audio packets over one UDP socket bound to port 5000 on all IPv4 interfaces. start opens
 * the socket and launches two threads that share it. SendTask drains a queue that sendAudio fills
 * with copied packets and sends each one to its SocketAddress target. RecvTask blocks on receive
 * and hands each non-empty datagram to the OnIncomingFrame callback. Until start succeeds,
 * sendAudio only logs, because sendTask stays null.
 */
package com.mw.audio.media.javaimpl;

import android.util.Pair;

import com.mw.audio.api.impl.Log;
import com.mw.audio.media.ITransport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedList;

public class UdpTransport implements ITransport {
    private static final String TAG = "UdpTransport";
    private DatagramSocket ds;
    private SendTask sendTask;
    private RecvTask recvTask;
    private Thread sendThread;
    private Thread recvThread;

    /**
     * A second start logs and returns false; a bind failure, e.g. port 5000 already in use, is
     * printed and also returns false.
     */
    @SuppressWarnings("unused")
    @Override
	public boolean start(OnIncomingFrame cb) {
        if(ds != null){
            Log.e(TAG, "start a udp transport already started!");
        }else{
            try {
                ds = new DatagramSocket(5000, Inet4Address.getByName("0.0.0.0"));
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (UnknownHostException e){
                e.printStackTrace();
            }
            if(ds!=null) {
                // Both threads share ds, so sending and receiving run independently of each other.
                sendTask = new SendTask(ds);
                sendThread = new Thread(sendTask);
                sendThread.start();

                recvTask = new RecvTask(ds, cb);
                recvThread = new Thread(recvTask);
                recvThread.start();
                return true;
            }
        }
        return false;
	}

	@Override
	public void sendAudio(byte[] audio, int start, int len, Object target) {
        // Packets are copied before queueing because they are sent later on the send thread; a
        // target that is not a SocketAddress, including null, drops the packet with a log.
        if(sendTask == null) {
            Log.e(TAG, "send on a udp transport that did not start!");
        }
        else if(target!=null && target instanceof SocketAddress) {
            byte[] pkt = new byte[len];
            System.arraycopy(audio, start, pkt, 0, len);
            sendTask.queuePkt((SocketAddress)target, pkt);
        }
        else{
            Log.e(TAG, "set target failed!");
        }
 	}
	
	private static class SendTask implements Runnable{
		/**
		 * FIFO of (target, payload) pairs guarded by its own monitor, which also carries the
		 * wait/notify signal.
		 */
		private LinkedList<Pair<SocketAddress, byte[]>> pkts = new LinkedList<Pair<SocketAddress, byte[]>>();
		private boolean running = true;
		private DatagramSocket ds;
		
		public SendTask(DatagramSocket ds){
			this.ds = ds;
		}

        public void run() {
			while(running){
				synchronized(pkts) {
					// The thread waits only when it finds the queue empty; the notify in queuePkt
					// wakes it.
					if (pkts.isEmpty()) {
						try {
							pkts.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				Pair<SocketAddress, byte[]> sendPkt;
				synchronized(pkts){
					sendPkt = pkts.removeFirst();
				}
				// A send error is printed, and the loop moves on to the next packet.
				if(sendPkt!=null) {
					try {
						DatagramPacket dp = new DatagramPacket(sendPkt.second, 0, sendPkt.second.length, sendPkt.first);
						ds.send(dp);
						Log.i(TAG, "sent a pkt with size:" + sendPkt.second.length);
					} catch (SocketException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		public void queuePkt(SocketAddress target, byte[] pkt) {
			synchronized(pkts) {
				// Notifies only when the queue goes from empty to non-empty, the only state in
				// which the sender waits.
				boolean empty = pkts.isEmpty();
				pkts.addLast(new Pair<SocketAddress, byte[]>(target, pkt));
				if (empty) {
					pkts.notify();
				}
			}
		}
	}
	private static class RecvTask implements Runnable{
		private DatagramSocket ds;
		private boolean running = true;
		/**
		 * Datagrams longer than 2048 bytes are truncated to this buffer by DatagramPacket.
		 */
		private byte[] buffer = new byte[2048];
		private OnIncomingFrame cb;
		public RecvTask(DatagramSocket ds, OnIncomingFrame cb){
			this.ds = ds;
			this.cb = cb;
		}

        public void run() {
			while(running){
				// A new packet on each pass resets the receive length to the full buffer, since
				// receive shrinks it to the last datagram's size.
				DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
				try {
					ds.receive(dp);
				} catch (IOException e) {
					e.printStackTrace();
					// nothing was received: the buffer's stale bytes are not delivered
					continue;
				}		
				// Zero-length datagrams are skipped. The callback gets the shared buffer, which
				// the next receive overwrites, so it must copy anything it keeps.
				if(dp.getLength()>0) {
					Log.i(TAG, "recv a pkt with size:" + dp.getLength());
					if(this.cb!=null) {
						this.cb.onNewFrame(dp.getData(), dp.getOffset(), dp.getLength());
					}
				}
			}
		}
	}

}
