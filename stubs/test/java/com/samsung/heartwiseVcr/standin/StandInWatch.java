/*
 * Builds a fixed GATT table at construction. From start onward, a periodic tick on the GATT
 * scheduler turns shadow adapter and bond changes into broadcasts and calls the registered LE scan
 * callbacks while unconnected. On connectGatt, a Link wraps the app's callback and sees each
 * write, read and descriptor write first, feeding onWrite, onRead and the exercise-detail request.
 * For the current link, Link reports each connect and disconnect to onLinkChanged, which resets
 * session and reassembly state on loss. Phone writes are de-framed per characteristic, decoded and
 * recorded for received and waitFor, and may trigger replies: passkey, session result, sync
 * sequence, or file-transfer acknowledgements and install. Every reply goes through later, which
 * spaces replies on the scheduler in call order, and deliver drops any that arrive without a live
 * link or a written CCCD. stop relies on the tick that start sets up, and waitFor keeps a cursor
 * for each name so it returns each message once.
 */
package com.samsung.heartwiseVcr.standin;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.samsung.shealthkit.util.ThreadUtil;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the watch (a Bluetooth LE device). It plays the watch's side of the protocol at the
 * Android Bluetooth boundary through Robolectric's Bluetooth shadows: it advertises while the phone
 * scans, bonds, serves its GATT table, and answers pairing, sessions, syncs and firmware transfers
 * from what the phone sends and from the data it is given (WatchInfo, WatchSyncData). Every message
 * the phone writes is kept (received, waitFor) and printed as one line "[watch] NAME fields".
 * Watch-side work and notifications run on the kit's GATT executor; broadcasts go out on the main
 * looper.
 */
public class StandInWatch {

    /*****  STATIC MEMBERS *****/

    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final UUID EXERCISE_UUID_DESCRIPTOR = UUID.fromString("00009001-0000-1000-8000-00805F9B34FB");

    private static final int W = PROPERTY_WRITE;
    private static final int R = PROPERTY_READ;
    private static final int N = PROPERTY_NOTIFY;
    private static final int I = PROPERTY_INDICATE;

    // Phone-to-watch characteristics whose writes are framed: [0][int32 size] then [1][body]...
    private static final Set<String> FRAMED_WRITES = new HashSet<>(Arrays.asList("DEVICE_ACTIVATION",
            "DISENROLLMENT", "EXERCISE", "CAREPLAN", "CLIENT_CONFIG", "INTERNET_CONNECTION_STATUS",
            "SYNC", "SYNC_STATUS", "TIME_DATA", "SET_REMINDER", "REMOVE_REMINDER"));

    // Watch-to-phone body slots are 177 bytes (180 minus the 3-byte packet header).
    private static final int FRAME_BODY_SIZE = 177;

    private static final long TICK_MS = 100;
    private static final int ADVERTISE_EVERY_TICKS = 5;
    private static final int RSSI = -55;
    private static final long CONNECT_DELAY_MS = 100;
    private static final long ADAPTER_ON_GAP_MS = 500;
    private static final long NOTIFICATION_GAP_MS = 5;
    private static final long INSTALL_STEP_MS = 1000;
    private static final int GATT_LINK_LOST = 133;

    /**
     * A message the phone wrote, de-framed and decoded.
     */
    public static class Received {
        private final String mName;
        private final byte[] mPayload;
        private final Map<String, Object> mFields;

        Received(String name, byte[] payload, Map<String, Object> fields) {
            mName = name;
            mPayload = payload;
            mFields = fields;
        }

        public String getName() {
            return mName;
        }

        public byte[] getPayload() {
            return mPayload;
        }

        public Map<String, Object> getFields() {
            return mFields;
        }

        public Object get(String field) {
            return mFields.get(field);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(mName);
            for (Map.Entry<String, Object> field : mFields.entrySet()) {
                builder.append(' ').append(field.getKey()).append('=').append(field.getValue());
            }
            return builder.toString();
        }
    }

    /*****  MEMBERS *****/

    private final Context mContext;
    private final WatchInfo mInfo;
    private WatchSyncData mSyncData;

    private final BluetoothAdapter mAdapter;
    private final BluetoothDevice mDevice;
    private final Scheduler mGattScheduler = ThreadUtil.getInstance().getGattClientScheduler();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final List<BluetoothGattService> mServices = new ArrayList<>();
    private final Map<String, BluetoothGattCharacteristic> mCharacteristics = new HashMap<>();
    private final Map<UUID, String> mNames = new HashMap<>();

    private Disposable mTick;
    private int mTickCount;
    private int mAdapterState;
    private int mBondState;
    private volatile Link mLink;
    private long mNextSendAt;
    private int mTransmission;

    // Pairing: the passkey given to the phone; a session is up after pairing or an accepted passkey.
    private volatile String mPasskey;
    private volatile boolean mSessionUp;

    private final Map<String, ByteArrayOutputStream> mInbound = new HashMap<>();
    private final Map<String, Integer> mInboundSize = new HashMap<>();
    private List<byte[]> mPendingDetail;

    private String mFileName;
    private int mFileChunks;
    private final List<byte[]> mFileChunkData = new ArrayList<>();
    private ByteArrayOutputStream mChunk;
    private int mChunkIndex;
    private int mChunkPackets;
    private int mChunkBytes;
    private int mChunkPacketsReceived;

    private final Map<String, List<Received>> mReceived = new HashMap<>();
    private final Map<String, Integer> mWaitCursors = new HashMap<>();

    public StandInWatch(Context appContext, WatchInfo info) {
        mContext = appContext;
        mInfo = info;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mDevice = mAdapter.getRemoteDevice(info.getAddress());
        buildGattTable();
    }

    public void setSyncData(WatchSyncData syncData) {
        mSyncData = syncData;
    }

    public WatchInfo getInfo() {
        return mInfo;
    }

    /*****  LIFECYCLE *****/

    /**
     * Turns the phone's adapter on (the shadow starts off), makes the watch bondable and
     * connectable, and starts the watch's tick: adapter and bond broadcasts, advertising.
     */
    public void start() {
        ShadowBluetoothAdapter adapter = shadowOf(mAdapter);
        mAdapterState = mAdapter.getState();
        adapter.setEnabled(true);
        if (mAdapter.getBondedDevices() == null) {
            adapter.setBondedDevices(new HashSet<>());
        }
        ShadowBluetoothDevice device = shadowOf(mDevice);
        device.setName(mInfo.getName());
        device.setCreatedBond(true);
        device.setGattConnectionInterceptor(this::onConnectGatt);
        mBondState = mDevice.getBondState();
        mTick = mGattScheduler.schedulePeriodicallyDirect(this::tick, 0, TICK_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Switches the watch off: no advertising, no new connections, and an open link is lost.
     */
    public void stop() {
        mTick.dispose();
        shadowOf(mDevice).setGattConnectionInterceptor(null);
        dropLink();
    }

    public boolean isConnected() {
        Link link = mLink;
        return link != null && link.mConnected;
    }

    public boolean isPaired() {
        return mPasskey != null;
    }

    /*****  RECEIVED MESSAGES *****/

    /**
     * Every message of that characteristic name received so far, oldest first.
     */
    public synchronized List<Received> received(String name) {
        List<Received> list = mReceived.get(name);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * The next message of that name not yet returned by waitFor, idling the main looper while
     * waiting; null after timeoutMs. Call from the main (test) thread.
     */
    public Received waitFor(String name, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            synchronized (this) {
                List<Received> list = mReceived.get(name);
                int cursor = mWaitCursors.containsKey(name) ? mWaitCursors.get(name) : 0;
                if (list != null && list.size() > cursor) {
                    mWaitCursors.put(name, cursor + 1);
                    return list.get(cursor);
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    /*****  WATCH-INITIATED *****/

    /**
     * Watch-initiated sync request: SYNC notification [05 00].
     */
    public void requestSync() {
        send(characteristic("SYNC"), new byte[]{5, 0});
    }

    /**
     * One LIVE_STEP record (int16 steps, int32 timestamp).
     */
    public void sendLiveSteps(int steps, int timestampSeconds) {
        send(characteristic("LIVE_STEP"), WatchSyncData.liveSteps(steps, timestampSeconds));
    }

    /**
     * Service Changed indication (any value): the phone reconnects.
     */
    public void serviceChanged() {
        send(characteristic("SERVICE_CHANGED"), new byte[]{1, 0, (byte) 0xFF, (byte) 0xFF});
    }

    /**
     * The link breaks (status 133, as when the watch goes out of range).
     */
    public void dropLink() {
        mGattScheduler.scheduleDirect(() -> {
            Link link = mLink;
            if (link == null || !link.mConnected) {
                return;
            }
            // Mark the shadow disconnected without a callback, then report the broken link.
            ShadowBluetoothGatt gatt = shadowOf(link.mGatt);
            gatt.setGattCallback(null);
            gatt.notifyDisconnection(mDevice.getAddress());
            gatt.setGattCallback(link);
            link.onConnectionStateChange(link.mGatt, GATT_LINK_LOST, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    /*****  GATT TABLE *****/

    private void buildGattTable() {
        BluetoothGattService auth = service("24999999-9999-9999-9999-999999999924");
        add(auth, "PAIRING", "44441111-5555-9999-5555-444444449999", W | N | R);
        add(auth, "DEVICE_INFO", "77779999-8866-8866-8866-777777779999", R).setValue(mInfo.deviceInfo());
        add(auth, "BT_SESSION", "44441111-5555-9999-2424-444444449999", W | N | R);
        add(auth, "DEVICE_ACTIVATION", "44441111-2222-9999-2424-444444449999", W | N);
        add(auth, "DISENROLLMENT", "99997777-8877-8877-8877-777777777777", W);

        BluetoothGattService exercise = service("99999999-9999-9999-9999-999999999999");
        add(exercise, "EXERCISE_LIST", "33321212-1212-1212-1212-121212121212", N);
        add(exercise, "EXERCISE_DETAIL", "12121212-1212-1212-1212-121212121212", N | R)
                .addDescriptor(new BluetoothGattDescriptor(EXERCISE_UUID_DESCRIPTOR,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        add(exercise, "EXERCISE", "77777777-8888-8888-8888-777777777777", W);

        BluetoothGattService pedometer = service("22222222-2222-2222-2222-222222222222");
        add(pedometer, "LIVE_STEP", "33321212-1212-1212-1212-121212121324", N);
        add(pedometer, "STEP_SYNC", "33321212-1212-2424-1212-121212121212", N);

        BluetoothGattService general = service("22222222-1222-3222-5222-722222222222");
        add(general, "CAREPLAN", "44448888-5555-8888-5555-444444448888", W);
        add(general, "CLIENT_CONFIG", "99993333-8877-3377-8877-777777773333", W);
        add(general, "INTERNET_CONNECTION_STATUS", "44449999-5555-9999-5555-444444449999", W);
        add(general, "SYNC", "99997733-8877-9933-8877-999999997733", W | N);
        add(general, "SYNC_STATUS", "99997744-8877-9933-8877-999999997744", W);
        add(general, "ANALYTICS", "12123434-1212-3434-1212-121212123434", N);
        add(general, "TIME_DATA", "44443333-5555-3333-5555-444444443333", W);

        BluetoothGattService reminder = service("12345678-1212-1212-1212-121212121212");
        add(reminder, "SET_REMINDER", "44444444-5555-5555-5555-444444444444", W);
        add(reminder, "REMOVE_REMINDER", "44444444-5555-2424-5555-444444444444", W);

        BluetoothGattService fileTransfer = service("55555555-5666-4555-5555-555555555555");
        add(fileTransfer, "FILE_TRANSFER", "22222222-1222-3222-5222-111111111111", W | N);

        BluetoothGattService genericAttribute = service("00001801-0000-1000-8000-00805F9B34FB");
        add(genericAttribute, "SERVICE_CHANGED", "00002A05-0000-1000-8000-00805F9B34FB", I);
    }

    private BluetoothGattService service(String uuid) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mServices.add(service);
        return service;
    }

    /**
     * Readable characteristics start with an empty value: the shadow answers no read of a null
     * value. Notifying ones get a CCCD.
     */
    private BluetoothGattCharacteristic add(BluetoothGattService service, String name, String uuid, int properties) {
        int permissions = ((properties & R) != 0 ? BluetoothGattCharacteristic.PERMISSION_READ : 0)
                | ((properties & W) != 0 ? BluetoothGattCharacteristic.PERMISSION_WRITE : 0);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, permissions);
        if ((properties & R) != 0) {
            characteristic.setValue(new byte[0]);
        }
        if ((properties & (N | I)) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        mCharacteristics.put(name, characteristic);
        mNames.put(characteristic.getUuid(), name);
        return characteristic;
    }

    private BluetoothGattCharacteristic characteristic(String name) {
        return mCharacteristics.get(name);
    }

    /*****  TICK: ADAPTER, BOND, ADVERTISING *****/

    /**
     * The shadow changes adapter and bond state without the system broadcasts; the watch's tick
     * sends them when it sees a change, and advertises every half second while not connected.
     */
    private void tick() {
        int adapterState = mAdapter.getState();
        if (adapterState != mAdapterState) {
            mAdapterState = adapterState;
            if (adapterState == BluetoothAdapter.STATE_OFF) {
                broadcastAdapterState(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON);
            } else if (adapterState == BluetoothAdapter.STATE_ON) {
                // The gap lets the phone handle OFF before ON restarts its connection.
                mGattScheduler.scheduleDirect(() -> broadcastAdapterState(BluetoothAdapter.STATE_ON,
                        BluetoothAdapter.STATE_OFF), ADAPTER_ON_GAP_MS, TimeUnit.MILLISECONDS);
            }
        }

        int bondState = mDevice.getBondState();
        if (bondState != mBondState) {
            Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, bondState)
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, mBondState);
            mBondState = bondState;
            if (bondState == BluetoothDevice.BOND_BONDED) {
                Set<BluetoothDevice> bonded = new HashSet<>(mAdapter.getBondedDevices());
                bonded.add(mDevice);
                shadowOf(mAdapter).setBondedDevices(bonded);
                System.out.println("[watch] bonded");
            }
            mMainHandler.post(() -> mContext.sendBroadcast(intent));
        }

        if (!isConnected() && mAdapter.isEnabled() && ++mTickCount % ADVERTISE_EVERY_TICKS == 0) {
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(mAdapter).getLeScanCallbacks())) {
                callback.onLeScan(mDevice, RSSI, mInfo.scanRecord());
            }
        }
    }

    private void broadcastAdapterState(int state, int previousState) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previousState);
        mMainHandler.post(() -> mContext.sendBroadcast(intent));
    }

    /*****  LINK *****/

    /**
     * connectGatt: serve the table on the new client, wrap the app's callback to see its requests,
     * and report the link up a moment later. Subscriptions start cleared.
     */
    private void onConnectGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        Link link = new Link(gatt, shadowGatt.getGattCallback());
        shadowGatt.setGattCallback(link);
        for (BluetoothGattService service : mServices) {
            shadowGatt.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD_UUID);
                if (cccd != null) {
                    cccd.setValue(null);
                    shadowGatt.allowCharacteristicNotification(characteristic);
                }
            }
        }
        mGattScheduler.scheduleDirect(() -> {
            mLink = link;
            shadowGatt.notifyConnection(mDevice.getAddress());
        }, CONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * The app's GATT callback as the watch sees it: requests are answered before being passed on.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt mGatt;
        private final BluetoothGattCallback mAppCallback;
        private volatile boolean mConnected;

        Link(BluetoothGatt gatt, BluetoothGattCallback appCallback) {
            mGatt = gatt;
            mAppCallback = appCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mConnected = newState == BluetoothProfile.STATE_CONNECTED;
            if (this == mLink) {
                onLinkChanged(mConnected, status);
            }
            mAppCallback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mAppCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onWrite(mNames.get(characteristic.getUuid()), characteristic.getValue().clone());
            mAppCallback.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mAppCallback.onCharacteristicRead(gatt, characteristic, status);
            onRead(mNames.get(characteristic.getUuid()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            mAppCallback.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mAppCallback.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getUuid().equals(EXERCISE_UUID_DESCRIPTOR)) {
                onExerciseDetailRequest(new String(descriptor.getValue(), StandardCharsets.UTF_8));
            }
            mAppCallback.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            mAppCallback.onMtuChanged(gatt, mtu, status);
        }
    }

    private void onLinkChanged(boolean connected, int status) {
        System.out.println("[watch] " + (connected ? "connected" : "disconnected status=" + status));
        if (!connected) {
            // A broken link ends the session and any half-received transmission.
            mSessionUp = false;
            mInbound.clear();
            mInboundSize.clear();
            mPendingDetail = null;
        }
    }

    /*****  PHONE WRITES *****/

    private void onWrite(String name, byte[] value) {
        if (FRAMED_WRITES.contains(name)) {
            onFramedWrite(name, value);
        } else if ("PAIRING".equals(name)) {
            // The passkey is 36 characters and a \0: 37 bytes.
            record(name, value, WatchPayloadDecoder.decode(name, value));
            mPasskey = UUID.randomUUID().toString();
            mSessionUp = true;
            send(characteristic(name), cString(mPasskey));
        } else if ("BT_SESSION".equals(name)) {
            Map<String, Object> fields = WatchPayloadDecoder.decode(name, value);
            mSessionUp = mPasskey != null && mPasskey.equals(fields.get("passkey"));
            fields.put("accepted", mSessionUp);
            record(name, value, fields);
            send(characteristic(name), new byte[]{(byte) (mSessionUp ? 1 : 0)});
        } else if ("FILE_TRANSFER".equals(name)) {
            onFileTransfer(value);
        }
    }

    /**
     * Reassembles [0][int32 total] + [1][body]... and handles the payload once all bytes are in.
     */
    private void onFramedWrite(String name, byte[] value) {
        if (value[0] == 0) {
            mInbound.put(name, new ByteArrayOutputStream());
            mInboundSize.put(name, ByteBuffer.wrap(value, 1, Integer.BYTES).order(ByteOrder.LITTLE_ENDIAN).getInt());
        } else if (mInbound.containsKey(name)) {
            mInbound.get(name).write(value, 1, value.length - 1);
        }
        ByteArrayOutputStream buffer = mInbound.get(name);
        if (buffer != null && buffer.size() == mInboundSize.get(name)) {
            mInbound.remove(name);
            onMessage(name, buffer.toByteArray());
        }
    }

    private void onMessage(String name, byte[] payload) {
        Received message = record(name, payload, WatchPayloadDecoder.decode(name, payload));
        if ("SYNC".equals(name) && "COMMAND".equals(message.get("request"))) {
            sync((Integer) message.get("status"));
        } else if ("SYNC_STATUS".equals(name) && mSyncData != null) {
            mSyncData.applySyncStatus(payload);
        } else if ("DISENROLLMENT".equals(name)
                && !String.valueOf(message.get("code")).startsWith("TERMS_AND_CONDITIONS_")) {
            // Terms-and-conditions codes keep the pairing; every other code unpairs the watch.
            mPasskey = null;
            mSessionUp = false;
        }
    }

    private Received record(String name, byte[] payload, Map<String, Object> fields) {
        Received message = new Received(name, payload, fields);
        synchronized (this) {
            if (!mReceived.containsKey(name)) {
                mReceived.put(name, new ArrayList<>());
            }
            mReceived.get(name).add(message);
        }
        System.out.println("[watch] " + message);
        return message;
    }

    /*****  SYNC AND EXERCISE DETAIL *****/

    /**
     * Answers a sync command: started, the framed exercise list, step sync and analytics, complete.
     */
    private void sync(int status) {
        BluetoothGattCharacteristic sync = characteristic("SYNC");
        send(sync, syncNotification(3, status));
        if (mSyncData != null) {
            sendFramed(characteristic("EXERCISE_LIST"), mSyncData.exerciseList());
            sendFramed(characteristic("STEP_SYNC"), mSyncData.stepSync());
            sendFramed(characteristic("ANALYTICS"), mSyncData.analytics(mInfo.getAppVersion()));
        }
        send(sync, syncNotification(4, status));
    }

    private static byte[] syncNotification(int type, int status) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) type).putShort((short) status).array();
    }

    /**
     * The uuid written to descriptor 0x9001 picks the exercise: the next EXERCISE_DETAIL read
     * answers with the transfer's ACK packet, and its header and bodies follow as notifications.
     */
    private void onExerciseDetailRequest(String uuid) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("uuid", uuid);
        record("EXERCISE_DETAIL", uuid.getBytes(StandardCharsets.UTF_8), fields);
        mPendingDetail = frame(mSyncData != null ? mSyncData.exerciseDetail(uuid) : new byte[0]);
        characteristic("EXERCISE_DETAIL").setValue(new byte[]{mPendingDetail.get(0)[0], 0, 0});
    }

    private void onRead(String name) {
        if ("EXERCISE_DETAIL".equals(name) && mPendingDetail != null) {
            for (byte[] packet : mPendingDetail) {
                send(characteristic(name), packet);
            }
            mPendingDetail = null;
        }
    }

    /*****  FIRMWARE TRANSFER *****/

    /**
     * Requests [0][name\0][i32 size][i32 chunks] and resumes [6][name\0][i32 size][i32 last chunk]
     * [i32 bytes sent]; chunk info [2][i32 index][i32 packets][i32 bytes]; data [3][i32 packet]
     * [i32 length][data]. Replies are [control][status][error] and, for 4 and 7, [i32 chunk].
     */
    private void onFileTransfer(byte[] value) {
        if (!mSessionUp) {
            System.out.println("[watch] FILE_TRANSFER ignored: no session");
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        BluetoothGattCharacteristic fileTransfer = characteristic("FILE_TRANSFER");
        switch (buffer.get()) {
            case 0: {
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("event", "REQUEST");
                mFileName = readCString(buffer);
                fields.put("name", mFileName);
                fields.put("size", buffer.getInt());
                mFileChunks = buffer.getInt();
                fields.put("chunks", mFileChunks);
                mFileChunkData.clear();
                record("FILE_TRANSFER", value, fields);
                send(fileTransfer, new byte[]{1, 1, 0});
                break;
            }
            case 2:
                mChunkIndex = buffer.getInt();
                mChunkPackets = buffer.getInt();
                mChunkBytes = buffer.getInt();
                mChunk = new ByteArrayOutputStream();
                mChunkPacketsReceived = 0;
                break;
            case 3: {
                buffer.getInt(); // packet index: packets come in order
                int length = buffer.getInt();
                mChunk.write(value, buffer.position(), length);
                if (++mChunkPacketsReceived == mChunkPackets) {
                    onChunkReceived();
                }
                break;
            }
            case 6: {
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("event", "RESUME");
                fields.put("name", readCString(buffer));
                fields.put("size", buffer.getInt());
                int lastSentChunk = buffer.getInt();
                fields.put("lastSentChunk", lastSentChunk);
                fields.put("bytesSent", buffer.getInt());
                record("FILE_TRANSFER", value, fields);
                // Accepted when the watch holds every chunk the phone counts as sent; else the
                // reply names the last chunk the watch holds.
                boolean accepted = mFileChunkData.size() >= lastSentChunk + 1;
                if (accepted) {
                    mFileChunkData.subList(lastSentChunk + 1, mFileChunkData.size()).clear();
                }
                send(fileTransfer, fileResponse(7, accepted, accepted ? lastSentChunk : mFileChunkData.size() - 1));
                break;
            }
        }
    }

    private void onChunkReceived() {
        boolean complete = mChunk.size() == mChunkBytes && mChunkIndex == mFileChunkData.size();
        if (complete) {
            mFileChunkData.add(mChunk.toByteArray());
        }
        send(characteristic("FILE_TRANSFER"), fileResponse(4, complete, mChunkIndex));
        if (complete && mFileChunkData.size() == mFileChunks) {
            install();
        }
    }

    /**
     * After the last chunk: installation started [8][1][0], then completed [9][1][0][version\0].
     * The version is the file name without ".tpk", as the store names the file; DEVICE_INFO
     * advertises it from then on.
     */
    private void install() {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (byte[] chunk : mFileChunkData) {
            file.write(chunk, 0, chunk.length);
        }
        String version = mFileName.replace(".tpk", "");
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("event", "RECEIVED");
        fields.put("name", mFileName);
        fields.put("bytes", file.size());
        fields.put("version", version);
        record("FILE_TRANSFER", file.toByteArray(), fields);

        BluetoothGattCharacteristic fileTransfer = characteristic("FILE_TRANSFER");
        send(fileTransfer, new byte[]{8, 1, 0}, INSTALL_STEP_MS);
        later(() -> {
            mInfo.setAppVersion(version);
            characteristic("DEVICE_INFO").setValue(mInfo.deviceInfo());
            System.out.println("[watch] installed version " + version);
        }, INSTALL_STEP_MS);
        ByteArrayOutputStream completed = new ByteArrayOutputStream();
        completed.write(new byte[]{9, 1, 0}, 0, 3);
        byte[] versionBytes = cString(version);
        completed.write(versionBytes, 0, versionBytes.length);
        send(fileTransfer, completed.toByteArray());
    }

    private static byte[] fileResponse(int control, boolean status, int chunkIndex) {
        return ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) control).put((byte) (status ? 1 : 0)).put((byte) 0).putInt(chunkIndex).array();
    }

    /*****  NOTIFICATIONS *****/

    /**
     * Watch-to-phone framing: [transmission u8][seq u16][payload], seq 1 the header (int32 total
     * size), seq 2.. the 177-byte body slots. The ACK (seq 0) is [transmission][0][0].
     */
    private List<byte[]> frame(byte[] payload) {
        int transmission = mTransmission++ & 0xFF;
        List<byte[]> packets = new ArrayList<>();
        packets.add(packet(transmission, 1, ByteBuffer.allocate(Integer.BYTES)
                .order(ByteOrder.LITTLE_ENDIAN).putInt(payload.length).array()));
        for (int offset = 0, seq = 2; offset < payload.length; offset += FRAME_BODY_SIZE, seq++) {
            packets.add(packet(transmission, seq,
                    Arrays.copyOfRange(payload, offset, Math.min(payload.length, offset + FRAME_BODY_SIZE))));
        }
        return packets;
    }

    private static byte[] packet(int transmission, int seq, byte[] data) {
        return ByteBuffer.allocate(3 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) transmission).putShort((short) seq).put(data).array();
    }

    private void sendFramed(BluetoothGattCharacteristic characteristic, byte[] payload) {
        for (byte[] packet : frame(payload)) {
            send(characteristic, packet);
        }
    }

    private void send(BluetoothGattCharacteristic characteristic, byte[] value) {
        send(characteristic, value, 0);
    }

    private void send(BluetoothGattCharacteristic characteristic, byte[] value, long extraDelayMs) {
        later(() -> deliver(characteristic, value), extraDelayMs);
    }

    /**
     * Runs watch work on the GATT executor, in call order and a few milliseconds apart.
     */
    private synchronized void later(Runnable action, long extraDelayMs) {
        long now = System.nanoTime() / 1_000_000;
        mNextSendAt = Math.max(now, mNextSendAt) + NOTIFICATION_GAP_MS + extraDelayMs;
        mGattScheduler.scheduleDirect(action, mNextSendAt - now, TimeUnit.MILLISECONDS);
    }

    /**
     * A notification reaches the phone only over a live link and after it has subscribed.
     */
    private void deliver(BluetoothGattCharacteristic characteristic, byte[] value) {
        Link link = mLink;
        if (link == null || !link.mConnected || characteristic.getDescriptor(CCCD_UUID).getValue() == null) {
            return;
        }
        characteristic.setValue(value);
        link.mAppCallback.onCharacteristicChanged(link.mGatt, characteristic);
    }

    /*****  BYTES *****/

    private static byte[] cString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(bytes, bytes.length + 1);
    }

    private static String readCString(ByteBuffer buffer) {
        int start = buffer.position();
        int end = start;
        while (buffer.get(end) != 0) {
            end++;
        }
        buffer.position(end + 1);
        return new String(buffer.array(), start, end - start, StandardCharsets.UTF_8);
    }
}
