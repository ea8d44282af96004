// The page side of the bridge: Android.HtoA(callId, module, function[, data]) calls the app,
// which answers through WG.Native.
var WG = { Native: { calls: {}, nextId: 1 } };
WG.Native.call = function (module, fn, data) {
    var callId = String(WG.Native.nextId++);
    return new Promise(function (resolve) {
        WG.Native.calls[callId] = resolve;
        if (data === undefined) Android.HtoA(callId, module, fn);
        else Android.HtoA(callId, module, fn, data);
    });
};
WG.Native._resolve = function (callId, result) {
    var resolve = WG.Native.calls[callId];
    delete WG.Native.calls[callId];
    if (resolve) resolve(result);
};
window.addEventListener('load', function () {
    Android.HtoA('0', 'Utility', 'showWG');
});
