<!DOCTYPE html>
<html>
<head>
<meta name="viewport" content="width=device-width, initial-scale=1">
<style>html, body, iframe { width: 100%; height: 100%; margin: 0; border: 0; background: #000; }</style>
</head>
<body>
<iframe id="player" allowfullscreen></iframe>
<script>
var src = '<youtube_placement_url>';
document.getElementById('player').src = src + (src.indexOf('?') < 0 ? '?' : '&') + 'enablejsapi=1';
function onYouTubeIframeAPIReady() {
    new YT.Player('player', {events: {onStateChange: function (event) {
        if (event.data == YT.PlayerState.PLAYING) {
            videoController.onStart();
        } else if (event.data == YT.PlayerState.PAUSED) {
            videoController.onPaused();
        } else if (event.data == YT.PlayerState.ENDED) {
            videoController.onPaused();
            _VideoEnabledWebView.notifyVideoEnd();
        }
    }}});
}
</script>
<script src="https://www.youtube.com/iframe_api"></script>
</body>
</html>
