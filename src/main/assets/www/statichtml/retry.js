// 出错页面的重试：url 参数是出错的页面，其中的 ? 写作 #_#_#
function retry() {
	var match = /[?&]url=([^&]*)/.exec(location.search);
	location.href = decodeURIComponent(match[1].replace(/\+/g, ' ')).replace('#_#_#', '?');
}
