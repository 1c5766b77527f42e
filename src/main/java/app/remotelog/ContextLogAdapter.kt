package app.remotelog
