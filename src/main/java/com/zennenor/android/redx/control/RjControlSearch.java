/*
 * Wraps a native search and playback engine behind a handle that create() returns in the
 * constructor, and talks to it through protobuf messages. Each request is packed into an Any with
 * the "Rp" type-URL prefix, serialized, and passed to one of three native request methods that
 * return a boolean, an int, or nothing. Replies come back through onReceiveProtoBuffer and
 * onReceive, which dispatch on the type URL to handlers. The handlers update per-channel maps and
 * sets and forward to whichever listeners are set. Most playback and query requests loop over the
 * channels in _searchChannelInfo, so they reach only channels that onConnected recorded and that
 * were not since removed or reset.
 */
package com.zennenor.android.redx.control;

import com.google.protobuf.Message;
import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;

import com.zennenor.android.redx.REDFramework;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.common.RjListener;
import com.zennenor.android.redx.rp.RpSearch;
import com.zennenor.android.redx.rp.RpStruct;
import com.zennenor.android.redx.rp.RpType;
import com.zennenor.android.redx.util.CameraMapUtil;
import com.zennenor.android.redx.util.PeerMemory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Any number of instances can exist, because the constructor is public, and each one owns its own
 * native handle; getInstance hands out a single shared one.
 */
@JNIimplement
public class RjControlSearch implements RjListener
{
    static
    {
        // Runs once, when the class is initialized, so REDFramework.load() has run before any
        // constructor calls the native create().
        REDFramework.load();
    }
    
    /**
     * Holds the native handle from create(); 0 means no handle, and destroy() puts it back to 0.
     */
    @JNIimplement
    public long _peer = 0L;
    
    /**
     * Called only from the constructor; the returned value becomes _peer.
     */
    @JNIimplement
    public native long create();
    
    /**
     * Takes the handle explicitly; the no-argument destroy() is the overload that guards against
     * passing 0 or passing the same handle twice.
     */
    @JNIimplement
    public native void destroy(long peer);
    
    /**
     * Starts out as the instance itself, which implements RjListener; onReceiveProtoBuffer is the
     * RjListener method that accepts incoming buffers.
     */
    @JNIimplement
    public RjListener _listener = this;
    
    /**
     * Synchronized, and it calls the native destroy only while _peer is nonzero and then zeroes
     * it, so a second call, or the call from finalize after an explicit destroy, does nothing.
     */
    public final synchronized void destroy()
    {
        if (_peer != 0L)
        {
            destroy(_peer);
            _peer = 0L;
        }
    }
    @Override
    public final void finalize() throws Throwable
    {
        try
        {
            // Any exception from destroy is printed and swallowed here, and the finally block
            // still runs super.finalize().
            destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            super.finalize();
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public static enum PlayState
    {
        /**
         * Changed only through updatePlayState: STOP by requestStop, onConnected and
         * onNoFrameLoaded; PLAY by requestPlay; the three PLAY_ speeds by requestFastforward codes
         * 3, 4 and 5; the three BACK_ speeds by requestRewind codes -3, -4 and -5.
         */
        PLAY_STATE_STOP,
        PLAY_STATE_PLAY,
        PLAY_STATE_PLAY_FAST,
        PLAY_STATE_PLAY_FASTER,
        PLAY_STATE_PLAY_FASTEST,
        PLAY_STATE_BACK_FAST,
        PLAY_STATE_BACK_FASTER,
        PLAY_STATE_BACK_FASTEST;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public static RjControlSearch __instance__ = null;
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public static RjControlSearch getInstance()
    {
        // Builds the instance on the first call and returns the same object afterwards;
        // __instance__ is public, so anything that assigns it changes what later calls return.
        if (__instance__ == null)
        {
            __instance__ = new RjControlSearch();
        }
        return __instance__;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public RjControlSearch()
    {
        // Each construction creates a new native handle, which lives until destroy() zeroes it.
        _peer = create();
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public RjControlSearchListener _decodedListener;
    
    /**
     * Replaces any earlier listener; while it is null, every handler that forwards to it skips the
     * call, and state updates such as updatePlayState still happen.
     */
    public void setListener(RjControlSearchListener listener)
    {
        _decodedListener = listener;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    // 시간 목록 갱신 리스너
    
    public interface HourDataUpdateListener
    {
        /**
         * Receives a fresh copy of every hour gathered since the last requestTimeList, not only
         * the hours in the newest reply.
         */
        void onHourDataUpdated(ArrayList<Integer> hourList);
    }
    
    public HourDataUpdateListener _hourListUpdateListener;
    
    /**
     * Only one hour listener is kept; passing null stops the notifications from onReceiveTimeList.
     */
    public void setHourDateUpdateListener(HourDataUpdateListener listener)
    {
        _hourListUpdateListener = listener;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    // 이벤트 검색 리스너
    
    public interface EventLoadedListener
    {
        /**
         * Gets the list from each OnReceiveEventListMessage as it arrives, one call per channel
         * reply; this class keeps none of the events.
         */
        void onEventLoaded(List<RpStruct.Event> eventList);
    }
    
    public EventLoadedListener _eventLoadedListener;
    
    public void setEventLoadedListener(EventLoadedListener listener)
    {
        _eventLoadedListener = listener;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    // RAW 이미지 리스너
    
    public interface RjRawFrameListener
    {
        /**
         * Called for each OnRecvFrameFromNetworkMessage with that message's channel and camera.
         */
        void onRawFrameReceived(int channel, int camera);
        /**
         * Called for each OnRecvFrameDropMessage; dropCount is passed through as the message
         * carries it.
         */
        void onRawFrameDropped(int channel, int camera, int dropCount);
    }
    
    public RjRawFrameListener _rawFrameListener;
    
    /**
     * Only one raw-frame listener is kept; with null, both raw-frame messages are parsed and then
     * dropped.
     */
    public void setRawFrameListener(RjRawFrameListener rawFrameListener)
    {
        _rawFrameListener = rawFrameListener;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public TreeMap<Integer, Integer> _searchChannelInfo = new TreeMap<>();
    /**
     * Filled together with _searchChannelInfo (channel to camera count) in onConnected, and only
     * when the camera count is nonzero; both are removed together in removeChannelInfo and cleared
     * in reset, so they hold the same channel keys.
     */
    public TreeMap<Integer, RpStruct.SearchFunctionInfo> _searchFunctionInfo = new TreeMap<>();
    /**
     * Keyed by CameraMapUtil.getUniqueCameraId(channel, camera); it is written under the instance
     * lock in onCameraStatusLoaded, removeChannelInfo and reset.
     */
    public TreeMap<Integer, RpStruct.CameraStatus> _cameraStatusInfo = new TreeMap<>();
    /**
     * Gathers dates from every channel; protobuf messages compare by value, so the same date
     * reported by two channels is stored once, and it is emptied only by reset.
     */
    public HashSet<RpStruct.Date> _searchDateSet = new HashSet<>();
    /**
     * Emptied at the start of requestTimeList and filled by onReceiveTimeList.
     */
    public HashSet<Integer> _searchDateHourSet = new HashSet<>();
    /**
     * Replaced in full by each onReceiveSupportedEvents call, not merged across channels.
     */
    public ArrayList<RpType.REvent> _supportedEvents = new ArrayList<>();
    public boolean justConnected = true;
    /**
     * Stays null until updatePlayState first runs, which happens at the latest on onConnected.
     */
    public PlayState _currentPlayState;
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    
    private void updatePlayState(PlayState newState)
    {
        // The field is set before the listener runs, so a listener that reads _currentPlayState
        // already sees the new state.
        _currentPlayState = newState;
        if (_decodedListener != null) {
            _decodedListener.onPlayStateChanged(newState);
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public int totalCameraCount()
    {
        // Adds up the camera counts of the recorded channels; for example, {0: 4, 1: 8} gives 12,
        // and no channels gives 0.
        int total = 0;
        for (int count : _searchChannelInfo.values())
        {
            total += count;
        }
        return total;
    }
    
    public ArrayList<RpStruct.CameraStatus> cameraStatuses()
    {
        // Returns a new list in ascending unique-id order, the TreeMap order, so the caller can
        // change it without touching the map.
        return new ArrayList<>(_cameraStatusInfo.values());
    }
    public RpStruct.SearchFunctionInfo functionInfo(int channel)
    {
        // Checks the key in _searchChannelInfo, which shares its keys with _searchFunctionInfo; an
        // unknown channel gets a default SearchFunctionInfo with every field unset, so
        // getSupportEventSearch() is false.
        return _searchChannelInfo.containsKey(channel) ? _searchFunctionInfo.get(channel)
                                                       : RpStruct.SearchFunctionInfo.newBuilder().build();
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    ///////////////////////////////////////////////////////////////////////////////////////////
    // request
    ///////////////////////////////////////////////////////////////////////////////////////////
    
    public int connectDevice(RpStruct.DeviceConnectInfo connectInfo)
    {
        // The native reply is the channel number for the new connection.
        int channel = this.requestInt(RpSearch.ConnectG2DeviceMessage.newBuilder()
                                                                     .setConnectInfo(connectInfo)
                                                                     .build());
        
        // Drops any counts, function info and camera statuses left on that channel number, so only
        // what the coming onConnected and onCameraStatusLoaded messages report for it is kept.
        removeChannelInfo(channel);
        
        return channel;
    }
    
    public int connectRecording(String recordingGuid, Map<Integer, String> cameraMap, Boolean isConnectWithReset)
    {
        RpSearch.ConnectRecordingMessage message = RpSearch.ConnectRecordingMessage.newBuilder()
                                                                                   .setRecordingGuid(recordingGuid)
                                                                                   .putAllCameraMap(cameraMap)
                                                                                   .setIsConnectWithReset(isConnectWithReset)
                                                                                   .build();
        // Unlike connectDevice, this keeps any existing channel info; isConnectWithReset must not
        // be null, because the setter takes a primitive boolean and unboxing null throws
        // NullPointerException.
        return this.requestInt(message);
    }

    public boolean isConnect(int channel)
    {
        RpSearch.IsConnectedMessage message = RpSearch.IsConnectedMessage.newBuilder()
                                                                         .setChannel(channel)
                                                                         .build();
        // Asks the native side directly; the answer does not depend on whether the channel is in
        // _searchChannelInfo.
        return this.requestBoolean(message);
    }
    
    public void disconnect(int channel)
    {
        RpSearch.DisconnectMessage message = RpSearch.DisconnectMessage.newBuilder()
                                                                       .setChannel(channel)
                                                                       .build();
        // Only sends the request; the channel stays in the maps until an OnDisconnectedMessage
        // reaches onDisconnected and removes it.
        this.requestVoid(message);
    }
    
    public void disconnect()
    {
        // Goes through the recorded channels in ascending order; with none recorded, nothing is
        // sent.
        for (int channel : _searchChannelInfo.keySet())
        {
            this.disconnect(channel);
        }
    }
    
    /**
     * Clears the counts, the function info, the dates and the statuses under the lock. Hours and
     * supported events are kept.
     */
    public void reset()
    {
        // After this, every request that loops over _searchChannelInfo sends nothing until
        // onConnected records a channel again.
        synchronized (this)
        {
            _searchChannelInfo.clear();
            _searchFunctionInfo.clear();
            _searchDateSet.clear();
            _cameraStatusInfo.clear();
        }
    }
    
    public void removeChannelInfo(int channel)
    {
        // The channel is removed from the count and function maps first. The status map is then rebuilt under
        // the lock, keeping only cameras whose unique id does not belong to this channel.
        _searchChannelInfo.remove(channel);
        _searchFunctionInfo.remove(channel);
        synchronized (this)
        {
            TreeMap<Integer, RpStruct.CameraStatus> temp = new TreeMap<>();
            for (Map.Entry<Integer, RpStruct.CameraStatus> value : _cameraStatusInfo.entrySet())
            {
                if (CameraMapUtil.getChannel(value.getKey()) != channel)
                {
                    temp.put(value.getKey(), value.getValue());
                }
            }
            // Clearing and refilling keeps the same map object rather than swapping in temp, so
            // any reference to _cameraStatusInfo stays current.
            _cameraStatusInfo.clear();
            _cameraStatusInfo.putAll(temp);
        }
    }
    
    public ArrayList<RpStruct.Date> getDateList()
    {
        // A snapshot in HashSet order, which is not sorted by date.
        return new ArrayList<>(_searchDateSet);
    }
    
    public void setPTZ(int channel, int camera, RpType.PtzCommand command, int param)
    {
        RpSearch.SetPTZMessage message = RpSearch.SetPTZMessage.newBuilder()
                                                               .setChannel(channel)
                                                               .setCamera(camera)
                                                               .setCommand(command)
                                                               .setArgument(param)
                                                               .build();
        // Goes to the one channel and camera given, whether or not that channel is in
        // _searchChannelInfo.
        this.requestVoid(message);
    }
    
    public boolean setCameraList(ArrayList<RpStruct.ChannelSet> channels)
    {
        RpSearch.SetCameraListMessage message = RpSearch.SetCameraListMessage.newBuilder()
                                                                             .addAllChannelSets(channels)
                                                                             .build();
        // Every channel set goes in a single message, and the native boolean is returned
        // unchanged.
        return this.requestBoolean(message);
    }
    
    public void requestMoveTo(RpStruct.DateTime dateTime)
    {
        // Sends the same time to each recorded channel, one message per channel in ascending
        // channel order.
        for(int channel : _searchChannelInfo.keySet()) {
            RpSearch.RequestMoveToMessage message = RpSearch.RequestMoveToMessage.newBuilder()
                                                                                 .setChannel(channel)
                                                                                 .setDateTime(dateTime)
                                                                                 .build();
            this.requestVoid(message);
        }
    }
    
    public void requestInitialMoveTo(RpStruct.DateTime dateTime)
    {
        for(int channel : _searchChannelInfo.keySet()) {
            // Same loop as requestMoveTo, but with its own message type, so the native side can
            // treat the first positioning differently.
            RpSearch.RequestInitialMoveToMessage message = RpSearch.RequestInitialMoveToMessage.newBuilder()
                                                                                 .setChannel(channel)
                                                                                 .setDateTime(dateTime)
                                                                                 .build();
            this.requestVoid(message);
        }
    }
    
    public void requestMoveToEvent(int index)
    {
        for(int channel : _searchChannelInfo.keySet()) {
            // Sends the same event index to each channel.
            RpSearch.RequestMoveToEventMessage message = RpSearch.RequestMoveToEventMessage.newBuilder()
                                                                                           .setChannel(channel)
                                                                                           .setEventIndex(index)
                                                                                           .build();
            this.requestVoid(message);
        }
    }
    
    public void requestMoveToSegmentSpot(int channel, int index)
    {
        // Targets only the given channel, like setPTZ, and does not check it against
        // _searchChannelInfo.
        RpSearch.RequestMoveToSegmentSpotMessage message = RpSearch.RequestMoveToSegmentSpotMessage.newBuilder()
                                                                                          .setChannel(channel)
                                                                                          .setSegmentSpotIndex(index)
                                                                                          .build();
        this.requestVoid(message);
    }
    
    public void requestMoveToEx(RpStruct.DateTime dateTime, boolean loadAdjacentFrame, boolean segmentFirstOf)
    {
        for(int channel : _searchChannelInfo.keySet()) {
            // Both flags are passed through unchanged to every channel.
            RpSearch.RequestMoveToExMessage message = RpSearch.RequestMoveToExMessage.newBuilder()
                                                                                     .setChannel(channel)
                                                                                     .setDateTime(dateTime)
                                                                                     .setLoadAdjacentFrame(loadAdjacentFrame)
                                                                                     .setSegmentFirstOf(segmentFirstOf)
                                                                                     .build();
            this.requestVoid(message);
        }
    }
    
    public void requestMoveToPrevious()
    {
        for(int channel : _searchChannelInfo.keySet()) {
            // The step requests from here to requestMoveToLast send one message per recorded
            // channel and leave _currentPlayState as it is.
            RpSearch.RequestMoveToPreviousMessage message = RpSearch.RequestMoveToPreviousMessage.newBuilder()
                                                                                                .setChannel(channel)
                                                                                                .build();
            this.requestVoid(message);
        }
    }
    
    public void requestMoveToHour()
    {
        for(int channel : _searchChannelInfo.keySet()) {
            RpSearch.RequestMoveToHourMessage message = RpSearch.RequestMoveToHourMessage.newBuilder()
                                                                                         .setChannel(channel)
                                                                                         .build();
            this.requestVoid(message);
        }
    }
    
    public void requestMoveToNext()
    {
        for(int channel : _searchChannelInfo.keySet()) {
            RpSearch.RequestMoveToNextMessage message = RpSearch.RequestMoveToNextMessage.newBuilder()
                                                                                            .setChannel(channel)
                                                                                            .build();
            this.requestVoid(message);
        }
    }
    
    public void requestMoveToFirst()
    {
        for(int channel : _searchChannelInfo.keySet()) {
            RpSearch.RequestMoveToFirstMessage message = RpSearch.RequestMoveToFirstMessage.newBuilder()
                                                                                           .setChannel(channel)
                                                                                           .build();
            this.requestVoid(message);
        }
    }
    
    public void requestMoveToLast()
    {
        for(int channel : _searchChannelInfo.keySet()) {
            RpSearch.RequestMoveToLastMessage message = RpSearch.RequestMoveToLastMessage.newBuilder()
                                                                                         .setChannel(channel)
                                                                                         .build();
            this.requestVoid(message);
        }
    }
    
    public void requestPlay()
    {
        // One play message per channel; the state becomes PLAY after the loop, so the listener is
        // told PLAY even when no channel was recorded and nothing was sent.
        for(int channel : _searchChannelInfo.keySet()) {
            RpSearch.RequestPlayMessage message = RpSearch.RequestPlayMessage.newBuilder()
                                                                             .setChannel(channel)
                                                                             .build();
            this.requestVoid(message);
        }
        updatePlayState(PlayState.PLAY_STATE_PLAY);
    }
    
    public int requestFastforward()
    {
        // Stays -1 when no channel is recorded; each reply overwrites it, so only the last channel
        // in ascending key order decides the state.
        int code = -1;
        for(int channel : _searchChannelInfo.keySet()) {
            RpSearch.RequestFastforwardMessage message = RpSearch.RequestFastforwardMessage.newBuilder()
                                                                                           .setChannel(channel)
                                                                                           .build();
            code = this.requestInt(message);
        }
        // Example: channels 0 and 2 reply 4 and 3, so code ends as 3 and the state becomes
        // PLAY_FAST. Any code other than 3, 4 or 5, including -1, leaves the state unchanged and
        // is still returned.
        switch (code) {
            case 3:
                updatePlayState(PlayState.PLAY_STATE_PLAY_FAST);
                break;
            case 4:
                updatePlayState(PlayState.PLAY_STATE_PLAY_FASTER);
                break;
            case 5:
                updatePlayState(PlayState.PLAY_STATE_PLAY_FASTEST);
                break;
        }
        return code;
    }
    
    public int requestRewind()
    {
        // Works like requestFastforward with negative codes: the last channel's reply wins, and -1
        // means no channel was asked.
        int code = -1;
        for(int channel : _searchChannelInfo.keySet()) {
            RpSearch.RequestRewindMessage message = RpSearch.RequestRewindMessage.newBuilder()
                                                                                 .setChannel(channel)
                                                                                 .build();
            code = this.requestInt(message);
        }
        // Codes -3, -4 and -5 map to the three BACK_ speeds; any other code leaves the state
        // unchanged.
        switch (code) {
            case -3:
                updatePlayState(PlayState.PLAY_STATE_BACK_FAST);
                break;
            case -4:
                updatePlayState(PlayState.PLAY_STATE_BACK_FASTER);
                break;
            case -5:
                updatePlayState(PlayState.PLAY_STATE_BACK_FASTEST);
                break;
        }
        return code;
    }
    
    public void requestStop()
    {
        for(int channel : _searchChannelInfo.keySet()) {
            RpSearch.RequestStopMessage message = RpSearch.RequestStopMessage.newBuilder()
                                                                             .setChannel(channel)
                                                                             .build();
            this.requestVoid(message);
        }
        // STOP is set after the loop, even with no channels recorded.
        updatePlayState(PlayState.PLAY_STATE_STOP);
    }
    
    
    public void requestTimeList(RpStruct.Date date)
    {
        // Clears the hours first, so the replies for this date build a new set. As each channel
        // answers, the hour listener sees the growing union.
        _searchDateHourSet.clear();
        for(int channel : _searchChannelInfo.keySet()) {
            RpSearch.ReqeustTimeListMessage message = RpSearch.ReqeustTimeListMessage.newBuilder()
                                                                                      .setChannel(channel)
                                                                                      .setDate(date)
                                                                                      .build();
            // The boolean reply is ignored; the hours arrive later through onReceiveTimeList.
            this.requestBoolean(message);
        }
    }
    
    public void requestNetworkUsage()
    {
        // Has no channel field and is sent once; the result comes back through onNetworkUsage.
        RpSearch.RequestNetworkUsageMessage message = RpSearch.RequestNetworkUsageMessage.newBuilder()
                                                                                          .build();
        this.requestVoid(message);
    }
    
    // 이벤트 검색 기능
    public void queryEvent(RpStruct.DateTime fromDate,
                           RpStruct.DateTime toDate,
                           ArrayList<Integer> cameraList,
                           ArrayList<Integer> eventList)
    {
        for(int channel : _searchChannelInfo.keySet()) {
            // Every channel gets the same time range, camera list and event list, and each
            // channel's results arrive separately through onReceiveEventList.
            RpSearch.QueryEventMessage message = RpSearch.QueryEventMessage.newBuilder()
                                                                           .setChannel(channel)
                                                                           .setBeginDateTime(fromDate)
                                                                           .setEndDateTime(toDate)
                                                                           .addAllCameras(cameraList)
                                                                           .addAllEvents(eventList)
                                                                           .build();
            this.requestVoid(message);
        }
    }
    
    
    public void queryEventNext()
    {
        // Sends a next request to every recorded channel, not only to channels that returned
        // events.
        for(int channel : _searchChannelInfo.keySet()) {
            RpSearch.QueryEventNextMessage message = RpSearch.QueryEventNextMessage.newBuilder()
                                                                                   .setChannel(channel)
                                                                                   .build();
            this.requestVoid(message);
        }
    }
    
    public void queryEventStop()
    {
        for(int channel : _searchChannelInfo.keySet()) {
            RpSearch.QueryEventStopMessage message = RpSearch.QueryEventStopMessage.newBuilder()
                                                                                   .setChannel(channel)
                                                                                   .build();
            this.requestVoid(message);
        }
    }
    
    public boolean isEventSearchSupported()
    {
        // True as soon as one recorded channel supports event search; false when none does or none
        // is recorded.
        for (RpStruct.SearchFunctionInfo functionInfo : _searchFunctionInfo.values())
        {
            if (functionInfo.getSupportEventSearch()) {
                return true;
            }
        }
        return false;
    }
    
    public ArrayList<RpType.REvent> getSupportedEvents() {
        // Returns the live list, not a copy, so a caller holding it sees it cleared and refilled
        // by later onReceiveSupportedEvents calls.
        return _supportedEvents;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////
    // message handling
    ///////////////////////////////////////////////////////////////////////////////////////////
    public void onReceive(byte[] data)
    {
        try
        {
            // Bytes that do not parse as an Any throw InvalidProtocolBufferException, which the
            // catch below prints; a type URL that matches no case is ignored.
            Any envelope = Any.parseFrom(data);
            switch (envelope.getTypeUrl())
            {
                // The cases match the "Rp/" prefix plus the message's full name, the same form
                // that Any.pack(message, "Rp") writes for outgoing requests; unpack also throws
                // InvalidProtocolBufferException when the payload's type differs from the class
                // asked for.
                case "Rp/RpSearch.OnConnectedMessage":
                {
                    RpSearch.OnConnectedMessage message = envelope.unpack(RpSearch.OnConnectedMessage.class);
                    this.onConnected(message.getChannel(), message.getDeviceInfo(), message.getFunctionInfo());
                    break;
                }
                case "Rp/RpSearch.OnDisconnectedMessage":
                {
                    RpSearch.OnDisconnectedMessage message = envelope.unpack(RpSearch.OnDisconnectedMessage.class);
                    this.onDisconnected(message.getChannel(), message.getReason());
                    break;
                }
                case "Rp/RpSearch.OnCameraStatusLoadedMessage":
                {
                    RpSearch.OnCameraStatusLoadedMessage message = envelope.unpack(RpSearch.OnCameraStatusLoadedMessage.class);
                    this.onCameraStatusLoaded(message.getCameraStatus());
                    break;
                }
                case "Rp/RpSearch.OnFrameLoadedMessage":
                {
                    RpSearch.OnFrameLoadedMessage message = envelope.unpack(RpSearch.OnFrameLoadedMessage.class);
                    this.onFrameLoaded(message.getChannel(), message.getFrame());
                    break;
                }
                case "Rp/RpSearch.OnNoFrameLoadedMessage":
                {
                    RpSearch.OnNoFrameLoadedMessage message = envelope.unpack(RpSearch.OnNoFrameLoadedMessage.class);
                    this.onNoFrameLoaded(message.getChannel(), message.getDateTime(), message.getNoFrameType());
                    break;
                }
                case "Rp/RpSearch.OnDewarpInfoLoadedMessage":
                {
                    RpSearch.OnDewarpInfoLoadedMessage message = envelope.unpack(RpSearch.OnDewarpInfoLoadedMessage.class);
                    break;
                }
                case "Rp/RpSearch.OnReceiveDateListMessage":
                {
                    RpSearch.OnReceiveDateListMessage message = envelope.unpack(RpSearch.OnReceiveDateListMessage.class);
                    // Goes through onReceiveDateList, which adds to _searchDateSet without telling
                    // any listener.
                    this.onReceiveDateList(message.getChannel(), message.getDateListList());
                    break;
                }
                case "Rp/RpSearch.OnReceiveTimeListMessage":
                {
                    RpSearch.OnReceiveTimeListMessage message = envelope.unpack(RpSearch.OnReceiveTimeListMessage.class);
                    this.onReceiveTimeList(message.getChannel(), message.getHoursList());
                    break;
                }
                case "Rp/RpSearch.OnReceiveSupportedEventsMessage":
                {
                    RpSearch.OnReceiveSupportedEventsMessage message = envelope.unpack(RpSearch.OnReceiveSupportedEventsMessage.class);
                    this.onReceiveSupportedEvents(message.getChannel(), message.getEventsList());
                    break;
                }
                case "Rp/RpSearch.OnReceiveEventListMessage":
                {
                    RpSearch.OnReceiveEventListMessage message = envelope.unpack(RpSearch.OnReceiveEventListMessage.class);
                    this.onReceiveEventList(message.getChannel(), message.getEventListList());
                    break;
                }
                case "Rp/RpSearch.OnReceiveSegmentSpotListMessage":
                {
                    RpSearch.OnReceiveSegmentSpotListMessage message = envelope.unpack(RpSearch.OnReceiveSegmentSpotListMessage.class);
                    this.onReceiveSpotList(message.getChannel(), message.getServiceName(), message.getSegmentSpotListList());
                    break;
                }
                case "Rp/RpSearch.OnNetworkUsageMessage":
                {
                    RpSearch.OnNetworkUsageMessage message = envelope.unpack(RpSearch.OnNetworkUsageMessage.class);
                    this.onNetworkUsage(message.getUsage());
                    break;
                }
                case "Rp/RpSearch.OnTwoFAVerificationWaitingMessage":
                {
                    RpSearch.OnTwoFAVerificationWaitingMessage message = envelope.unpack(RpSearch.OnTwoFAVerificationWaitingMessage.class);
                    onTwoFAVerificationWaiting(message.getChannel(), message.getIsSearchWaiting());
                    break;
                }
                case "Rp/RpSearch.OnRecvFrameFromNetworkMessage":
                {
                    RpSearch.OnRecvFrameFromNetworkMessage message = envelope.unpack(RpSearch.OnRecvFrameFromNetworkMessage.class);
                    // The two raw-frame cases go only to _rawFrameListener, not to
                    // _decodedListener.
                    this.onRawFrameReceived(message.getChannel(), message.getCamera());
                    break;
                }
                case "Rp/RpSearch.OnRecvFrameDropMessage":
                {
                    RpSearch.OnRecvFrameDropMessage message = envelope.unpack(RpSearch.OnRecvFrameDropMessage.class);
                    this.onRawFrameDropped(message.getChannel(), message.getCamera(), message.getDropCount());
                    break;
                }
            }
        }
        catch (InvalidProtocolBufferException e)
        {
            e.printStackTrace();
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public boolean requestBoolean(Message message)
    {
        // Any.pack with prefix "Rp" sets the type URL to "Rp/" plus the message's full name; the
        // serialized bytes and their length go to the native side.
        byte[] data = Any.pack(message, "Rp").toByteArray();
        return this.nativeRequestBool(data, data.length);
    }
    
    public int requestInt(Message message)
    {
        byte[] data = Any.pack(message, "Rp").toByteArray();
        // Callers give this int different meanings: a channel number in connectDevice, and a speed
        // code in requestFastforward and requestRewind.
        return this.nativeRequestInt(data, data.length);
    }
    
    public void requestVoid(Message message)
    {
        byte[] data = Any.pack(message, "Rp").toByteArray();
        this.nativeRequestVoid(data, data.length);
    }
    
    @JNIimplement
    private native boolean nativeRequestBool(byte[] data, int length);
    
    @JNIimplement
    private native int nativeRequestInt(byte[] data, int length);
    
    @JNIimplement
    private native void nativeRequestVoid(byte[] data, int length);
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    @JNIimplement
    public void onReceiveProtoBuffer(long ptr, int length)
    {
        // Builds a Java byte array from the native pointer and length, then dispatches it on the
        // calling thread, so every handler and listener runs on that thread.
        byte[] data = PeerMemory.allocateByteArray(ptr, length);
        this.onReceive(data);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public void onConnected(int channel, RpStruct.DeviceInfo deviceInfo, RpStruct.SearchFunctionInfo searchFunctionInfo)
    {
        // A device that reports zero cameras is never recorded, so it is left out of
        // totalCameraCount and of every per-channel request loop, although the listener is still
        // told it connected.
        if (deviceInfo.getCameraCount() != 0) {
            _searchChannelInfo.put(channel, deviceInfo.getCameraCount());
            _searchFunctionInfo.put(channel, searchFunctionInfo);
        }
        if (_decodedListener != null)
        {
            _decodedListener.onConnected(channel, deviceInfo, searchFunctionInfo);
        }
        // Runs after the listener, so a listener sees onConnected first and then
        // onPlayStateChanged(STOP).
        updatePlayState(PlayState.PLAY_STATE_STOP);
    }
    
    public void onDisconnected(int channel, RpType.RDisconnectReason reason)
    {
        // Removal comes first, so the listener already sees the maps without this channel.
        removeChannelInfo(channel);
        if (_decodedListener != null)
        {
            _decodedListener.onDisconnected(channel, reason);
        }
    }
    
    public void onCameraStatusLoaded(RpStruct.CameraStatus cameraStatus)
    {
        final int channel = cameraStatus.getChannel();
        final int camera = cameraStatus.getCamera();
        synchronized (this)
        {
            // A newer status for the same channel and camera replaces the older one under the same
            // unique id.
            _cameraStatusInfo.put(CameraMapUtil.getUniqueCameraId(channel, camera), cameraStatus);
        }
    }
    
    public void onFrameLoaded(int channel, RpStruct.Frame frame)
    {
        if (_decodedListener != null)
        {
            _decodedListener.onFrameLoaded(channel, frame);
        }
    }
    
    public void onNoFrameLoaded(int channel, RpStruct.DateTime dateTime, RpType.NoFrameType noFrameType)
    {
        // STOP is set before the listener hears that no frame loaded.
        updatePlayState(PlayState.PLAY_STATE_STOP);
        if (_decodedListener != null)
        {
            _decodedListener.onNoFrameLoaded(channel, dateTime, noFrameType);
        }
    }
    
    public void onReceiveDateList(int channel, List<RpStruct.Date> dateList)
    {
        // Only adds dates; requestTimeList does not clear this set, and only reset empties it.
        for (RpStruct.Date date : dateList)
        {
            _searchDateSet.add(date);
        }
    }
    
    public void onReceiveTimeList(int channel, List<Integer> hourList)
    {
        // The set drops repeats: if channel A sends [1, 2] and channel B sends [2, 5], the
        // listener is called twice, with {1, 2} and then {1, 2, 5}, each time in HashSet order.
        for (Integer hour : hourList) {
            _searchDateHourSet.add(hour);
        }
        if (_hourListUpdateListener != null) {
            _hourListUpdateListener.onHourDataUpdated(new ArrayList<Integer>(_searchDateHourSet));
        }
        
    }
    
    public void onReceiveSupportedEvents(int channel, List<Integer> eventList)
    {
        // Clears on every message, so with several channels the list holds only what the last one
        // reported.
        _supportedEvents.clear();
        boolean isSystemSupport = false;
        for (int event : eventList) {
            // An REVENT_SYSTEM entry is not passed to REvent.forNumber; it only sets a flag, so
            // REVENT_SYSTEM is appended once at the end however often it appears.
            if (event == RpType.REvent.REVENT_SYSTEM_VALUE) {
                isSystemSupport = true;
            }
            else {
                RpType.REvent rEvent = RpType.REvent.forNumber(event);
                _supportedEvents.add(rEvent);
            }
        }
        // Example: [REVENT_SYSTEM_VALUE, x, REVENT_SYSTEM_VALUE] gives [x, REVENT_SYSTEM], so
        // REVENT_SYSTEM always comes last.
        if (isSystemSupport) {
            _supportedEvents.add(RpType.REvent.REVENT_SYSTEM);
        }
    }
    
    public void onReceiveEventList(int channel, List<RpStruct.Event> eventList)
    {
        if (_eventLoadedListener != null) {
            // Each channel's reply reaches the listener as a separate call, with no merging or
            // sorting.
            _eventLoadedListener.onEventLoaded(eventList);
        }
    }
    
    public void onReceiveSpotList(int channel, String serviceName, List<RpStruct.SegmentSpot> segmentSpotList)
    {
        if (_decodedListener != null) {
            // The listener is asked to choose only when more than one spot is offered; a list with
            // zero or one spot is dropped.
            if (segmentSpotList.size() > 1) {
                _decodedListener.onSegmentSpotSelectRequired(channel, serviceName, segmentSpotList);
            }
        }
    }
    
    public void onNetworkUsage(RpStruct.NetworkUsage networkUsage)
    {
        if (_decodedListener != null) {
            // Network usage is not stored here; it is only forwarded.
            _decodedListener.onNetworkUsage(networkUsage);
        }
    }
    
    public void onTwoFAVerificationWaiting(int channel, Boolean isSearchWaiting)
    {
        if (_decodedListener != null) {
            // Forwarded as received; the Boolean may be passed on as is.
            _decodedListener.onTwoFAVerificationWaiting(channel, isSearchWaiting);
        }
    }
    
    public void onRawFrameReceived(int channel, int camera)
    {
        if (_rawFrameListener != null) {
            _rawFrameListener.onRawFrameReceived(channel, camera);
        }
    }
    
    public void onRawFrameDropped(int channel, int camera, int dropped)
    {
        if (_rawFrameListener != null) {
            _rawFrameListener.onRawFrameDropped(channel, camera, dropped);
        }
    }
    
    /**
     * Set with setListener; every method runs on the thread that called onReceiveProtoBuffer,
     * except onPlayStateChanged, which also runs on the thread that calls a play request.
     */
    public interface RjControlSearchListener
    {
        void onConnected(int channel, RpStruct.DeviceInfo deviceInfo, RpStruct.SearchFunctionInfo searchFunctionInfo);
        void onDisconnected(int channel, RpType.RDisconnectReason reason);
        void onFrameLoaded(int channel, RpStruct.Frame frame);
        void onNoFrameLoaded(int channel, RpStruct.DateTime dateTime, RpType.NoFrameType noFrameType);
        void onSegmentSpotSelectRequired(int channel, String serviceName, List<RpStruct.SegmentSpot> segmentSpotList);
        void onNetworkUsage(RpStruct.NetworkUsage networkUsage);
        /**
         * Receives the same value just stored in _currentPlayState, including repeated values, for
         * example STOP on every onNoFrameLoaded.
         */
        void onPlayStateChanged(PlayState state);
        void onTwoFAVerificationWaiting(int channel, Boolean isSearchWaiting);
    }
}
