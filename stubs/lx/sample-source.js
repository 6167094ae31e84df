/*!
 * @name 试听音源
 * @description 从试听服务取歌曲地址的示例音源
 * @author WelteLio
 * @version 1.0.0
 */
// Stand-in sample: a custom lx source script that resolves stream URLs from the stand-in server
// (stubs/standin, route /lxurl) instead of a real music service. Set API_URL to that server's
// address before adding the script in the source settings.
var API_URL = 'http://127.0.0.1:8080'

var lx = globalThis.lx
var QUALITYS = ['128k', '320k', 'flac', 'flac24bit']
var NAMES = { kw: '酷我', kg: '酷狗', tx: 'QQ音乐', mg: '咪咕' }

function musicUrl(source, musicInfo, quality) {
    var sign = lx.utils.crypto.md5(source + musicInfo.songmid + quality)
    var url = API_URL + '/lxurl?source=' + source + '&id=' + encodeURIComponent(musicInfo.songmid) +
        '&quality=' + quality + '&sign=' + sign
    return new Promise(function (resolve, reject) {
        lx.request(url, { method: 'GET' }, function (err, resp) {
            if (err) return reject(err)
            if (!resp.body || !resp.body.url) return reject(new Error('获取歌曲地址失败'))
            resolve(resp.body.url)
        })
    })
}

lx.on(lx.EVENT_NAMES.request, function (event) {
    if (event.action != 'musicUrl') return Promise.reject(new Error('不支持的操作: ' + event.action))
    return musicUrl(event.source, event.info.musicInfo, event.info.type)
})

var sources = {}
Object.keys(NAMES).forEach(function (key) {
    sources[key] = { name: NAMES[key], type: 'music', actions: ['musicUrl'], qualitys: QUALITYS }
})
lx.send(lx.EVENT_NAMES.inited, { sources: sources })
