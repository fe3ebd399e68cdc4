package stub.redx;

import android.os.Handler;
import android.os.Looper;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.zennenor.android.redx.common.RjListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

/**
 * Stand-in for the recorder SDK's native library REDX_jni, which can't be had here. The Robolectric
 * shadows beside this file route the native methods of the Rj* classes to it: each create() gets a
 * peer, each request arrives as the packed Rp message the Java side built, and answers go back
 * through the object's RjListener as packed Rp messages in this stand-in's "native memory".
 * Unless a test sets its own {@link Requests}, the recorders of {@link Recorders} answer: each SDK
 * area has its class beside this one (ScanAdmin, Watch, Search, Service, Render, Util).
 */
public final class NativeLibrary {
	/** What a peer does with the requests sent to it. */
	public interface Requests {
		/** Answers one request; the result is read as the native method's return type. */
		Object request(Peer peer, Any request) throws InvalidProtocolBufferException;
	}

	/** One native object: the Java object that owns it and what answers its requests. */
	public static final class Peer {
		public final long handle;
		public final Object owner;
		/** What the answering class keeps for this peer. */
		private Object state;
		/** Bytes handed to the owner so far: its network usage. */
		long received;

		Peer(long handle, Object owner) {
			this.handle = handle;
			this.owner = owner;
		}

		@SuppressWarnings("unchecked")
		synchronized <T> T state(Supplier<T> make) {
			if (state == null) {
				state = make.get();
			}
			return (T) state;
		}

		/** Hands {@code message} to the owner's listener on the main looper, as a native callback. */
		public void send(Message message) {
			new Handler(Looper.getMainLooper()).post(() -> deliver(message));
		}

		/** Runs {@code task} on the main looper after {@code delayMs}, holding the peer, while it lives. */
		void later(Runnable task, long delayMs) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				synchronized (this) {
					if (peers.containsKey(handle)) {
						task.run();
					}
				}
			}, delayMs);
		}

		/** Hands {@code message} to the owner's listener on the calling thread. */
		public void deliver(Message message) {
			if (!peers.containsKey(handle)) {
				return;
			}
			byte[] bytes = Any.pack(message, "Rp").toByteArray();
			received += bytes.length;
			long address = allocate(bytes);
			try {
				listenerOf(owner).onReceiveProtoBuffer(address, bytes.length);
			} finally {
				memory.remove(address);
			}
		}
	}

	private static final Map<Long, Peer> peers = new ConcurrentHashMap<>();
	private static final Map<Long, byte[]> memory = new ConcurrentHashMap<>();
	private static final AtomicLong nextHandle = new AtomicLong(0x1000);
	private static volatile Requests requests = NativeLibrary::play;
	/** Every request received since the process started, as packed. */
	public static final List<Any> received = new CopyOnWriteArrayList<>();

	private NativeLibrary() {
	}

	/** Sets what answers the requests of every peer; null: the recorders of {@link Recorders}. */
	public static void setRequests(Requests answer) {
		requests = answer == null ? NativeLibrary::play : answer;
	}

	/** The recorders' answer to {@code request}, by the SDK area of its message. */
	private static Object play(Peer peer, Any request) throws InvalidProtocolBufferException {
		String url = request.getTypeUrl();
		switch (url.substring(url.indexOf('/') + 1, url.indexOf('.'))) {
			case "RpScan":
			case "RpAdmin":
				return ScanAdmin.answer(peer, request);
			case "RpWatch":
				return Watch.answer(peer, request);
			case "RpSearch":
				return Search.answer(peer, request);
			case "RpServiceAdmin":
				return Service.admin(peer, request);
			case "RpServiceMoka":
				return Service.moka(peer, request);
			case "RpRender":
				return Render.render(peer, request);
			case "RpImageTransformer":
				return Render.transform(peer, request);
			default:
				return Util.answer(peer, request);
		}
	}

	/** The message name of a request: "Rp/RpScan.RequestScanMessage" gives "RequestScanMessage". */
	static String type(Any request) {
		return request.getTypeUrl().substring(request.getTypeUrl().lastIndexOf('.') + 1);
	}

	/** A native call that is not a request (RjControlWatch.nativeSendAudio, RjRender.nativeDraw). */
	interface Call {
		void run(Peer peer) throws InvalidProtocolBufferException;
	}

	/** Runs {@code call} on the peer as a request runs. */
	static void call(long handle, Call call) {
		Peer peer = peers.get(handle);
		if (peer == null) {
			return;
		}
		try {
			synchronized (peer) {
				call.run(peer);
			}
		} catch (InvalidProtocolBufferException e) {
			throw new IllegalStateException(e);
		}
	}

	static long create(Object owner) {
		long handle = nextHandle.addAndGet(0x10);
		peers.put(handle, new Peer(handle, owner));
		return handle;
	}

	static void destroy(long handle) {
		peers.remove(handle);
	}

	static Object request(long handle, byte[] buffer, int length) {
		Peer peer = peers.get(handle);
		if (peer == null) {
			return null;
		}
		try {
			Any request = Any.parseFrom(Arrays.copyOf(buffer, length));
			received.add(request);
			synchronized (peer) {
				return requests.request(peer, request);
			}
		} catch (InvalidProtocolBufferException e) {
			throw new IllegalArgumentException("not a packed Rp message", e);
		}
	}

	static boolean requestBool(long handle, byte[] buffer, int length) {
		return Boolean.TRUE.equals(request(handle, buffer, length));
	}

	static int requestInt(long handle, byte[] buffer, int length) {
		Object answer = request(handle, buffer, length);
		return answer instanceof Number ? ((Number) answer).intValue() : 0;
	}

	static String requestString(long handle, byte[] buffer, int length) {
		Object answer = request(handle, buffer, length);
		return answer == null ? null : answer.toString();
	}

	static long allocate(byte[] bytes) {
		long address = nextHandle.addAndGet(0x10);
		memory.put(address, bytes);
		return address;
	}

	static byte[] read(long address, int size) {
		byte[] bytes = memory.get(address);
		if (bytes == null || size > bytes.length) {
			throw new IllegalArgumentException("no native buffer of " + size + " bytes at " + address);
		}
		return Arrays.copyOf(bytes, size);
	}

	private static RjListener listenerOf(Object owner) {
		try {
			return (RjListener) owner.getClass().getField("_listener").get(owner);
		} catch (ReflectiveOperationException e) {
			return (RjListener) owner;
		}
	}
}
