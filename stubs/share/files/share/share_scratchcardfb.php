{"shareLink": "http://api.example/download/scratch-cards.apk"}
